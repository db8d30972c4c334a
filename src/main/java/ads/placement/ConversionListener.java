package ads.placement;

import java.util.Map;

/**
 * Receives the attribution (conversion) data of this install.
 */
public interface ConversionListener {
    void onConversionData(Map<String, String> data);
}
