package ads.placement;

import android.content.Context;

import com.glotus.fbook.theme.R;

/**
 * URLs of the app's servers: the server_url setting followed by the endpoint name.
 */
public final class ApiUrlProvider {
    public static String getUrl(Context context, String name) {
        return context.getString(R.string.server_url) + "/" + name;
    }
}
