package ads.placement;

import android.content.Context;
import android.net.Uri;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Resolves the click links of a ForwardRequest on a background thread, following their redirects
 * to a store link, and hands the result to responseHandler.
 */
public final class RequestDispatcher {
    private static RequestDispatcher instance;
    public ForwardRequest.ResolveCallback responseHandler;
    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static synchronized RequestDispatcher getInstance(Context context) {
        if (instance == null) {
            instance = new RequestDispatcher();
        }
        return instance;
    }

    /**
     * The links are tried in order, all within the request's timeout; the first store link wins.
     * A store link with a referrer counts as paid.
     */
    public void dispatch(ForwardRequest request) {
        executor.execute(() -> {
            long deadline = System.currentTimeMillis() + request.timeoutMs;
            Uri uri = null;
            String message = "no store link";
            for (int i = 0; uri == null && request.clickUrls != null && i < request.clickUrls.size(); i++) {
                try {
                    uri = resolve(request.clickUrls.get(i), deadline);
                } catch (Exception e) {
                    message = String.valueOf(e);
                }
            }
            boolean success = uri != null;
            responseHandler.onAdLinkResolved(request, success, uri, success ? null : message,
                    success && uri.getQueryParameter("referrer") != null);
        });
    }

    /**
     * Null when a response before the store link is not a redirect.
     */
    private static Uri resolve(String url, long deadline) throws IOException {
        while (!url.matches("(?i)(market://|https?://play\\.google\\.com/store/apps/details).*")) {
            int left = (int) (deadline - System.currentTimeMillis());
            if (left <= 0) {
                throw new SocketTimeoutException("timed out at " + url);
            }
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            connection.setConnectTimeout(left);
            connection.setReadTimeout(left);
            try {
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code / 100 != 3 || location == null) {
                    return null;
                }
                url = URI.create(url).resolve(location.trim()).toString();
            } finally {
                connection.disconnect();
            }
        }
        return Uri.parse(url);
    }
}
