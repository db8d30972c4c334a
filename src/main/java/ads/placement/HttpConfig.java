package ads.placement;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocketFactory;

/**
 * TLS settings shared by Volley and the direct HTTPS posts.
 */
public final class HttpConfig {
    private static final HttpConfig instance = new HttpConfig();

    public static HttpConfig getInstance() {
        return instance;
    }

    public SSLSocketFactory getSocketFactory() {
        return HttpsURLConnection.getDefaultSSLSocketFactory();
    }
}
