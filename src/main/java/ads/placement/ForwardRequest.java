package ads.placement;

import android.net.Uri;
import android.os.Bundle;

import java.util.List;

/**
 * A store-forward request: the ad's click links, resolved by RequestDispatcher within timeoutMs,
 * for packageName; the result goes to listener.
 */
public final class ForwardRequest {
    public final Bundle extras = new Bundle();
    public String packageName;
    public int timeoutMs;
    public ForwardListener listener;
    List<String> clickUrls;

    public void setClickUrls(List<String> clickUrls) {
        this.clickUrls = clickUrls;
    }

    public interface ResolveCallback {
        void onAdLinkResolved(ForwardRequest request, boolean success, Uri uri, String message, boolean paid);
    }
}
