package ads.placement;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.CookieHandler;
import java.net.CookieManager;

public final class NetUtil {
    /**
     * Keeps the cookies the app's servers set across HttpURLConnection calls.
     */
    public static void init() {
        if (CookieHandler.getDefault() == null) {
            CookieHandler.setDefault(new CookieManager());
        }
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = findPackage(context, context.getPackageName());
        return info == null ? 0 : info.versionCode;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Returns null when the package is not installed.
     */
    public static PackageInfo findPackage(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A policy the server pushed (ConfigHolder.config), or null when there is none.
     */
    public static String getServerPolicyJson() {
        return ConfigHolder.config;
    }
}
