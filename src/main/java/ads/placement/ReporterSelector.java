package ads.placement;

import java.util.ArrayList;
import java.util.List;

public final class ReporterSelector {
    BaseReporter reporters;

    /**
     * Only bit 4 of i matters. Without it the list is empty, and with it the list holds the one
     * configured reporter.
     */
    final List<BaseReporter> select(int i) {
        List<BaseReporter> arrayList = new ArrayList<>();
        if (!((i & 4) == 0)) {
            arrayList.add(this.reporters);
        }
        return arrayList;
    }
}
