package ads.placement;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The one Volley request queue, image loader and bitmap cache. The application sets them at start;
 * init creates any that are still missing.
 */
public final class ImageQueue {
    public static RequestQueue requestQueue;
    public static ImageLoader imageLoader;
    public static BitmapCache imageCache;

    public static synchronized void init(Context context) {
        context = context.getApplicationContext();
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context, new HurlStack(null, HttpConfig.getInstance().getSocketFactory()));
        }
        if (imageCache == null) {
            imageCache = new BitmapCache(context, requestQueue.getCache());
        }
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue, imageCache);
        }
    }

    public static RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public static ImageLoader getImageLoader() {
        return imageLoader;
    }
}
