package ads.placement;

import java.util.ArrayList;
import java.util.List;

public final class ReporterSelector {
    BaseReporter reporter;

    /**
     * Only bit 4 of flags matters. Without it the list is empty, and with it the list holds the
     * one configured reporter.
     */
    final List<BaseReporter> select(int flags) {
        List<BaseReporter> selected = new ArrayList<>();
        if ((flags & 4) != 0) {
            selected.add(this.reporter);
        }
        return selected;
    }
}
