/*
 * Builds two fastjson objects for request bodies. One describes the app: its package, installed
 * version code and the identifiers held by AdConfig. The other describes the device: Android id,
 * build brand and model, OS release, SDK level and default locale.
 */
package ads.placement;

import android.content.Context;
import android.os.Build;

import com.alibaba.fastjson.JSONObject;

import java.util.Locale;

/**
 * The client and device info sent with policy and ad requests.
 */
public final class RequestInfo {

    public static JSONObject getClientInfo(Context context) {
        AdConfig config = AdConfig.getInstance();
        JSONObject info = new JSONObject();
        info.put("packageName", context.getPackageName());
        // This is 0 when the package lookup fails, as NetUtil.getVersionCode returns.
        info.put("versionCode", NetUtil.getVersionCode(context));
        info.put("appKey", config.appKey);
        info.put("appId", config.appId);
        info.put("partner", config.partner);
        info.put("channel", config.channel);
        return info;
    }

    public static JSONObject getDeviceInfo(Context context) {
        JSONObject info = new JSONObject();
        info.put("androidId", ContextHelper.getAndroidId(context));
        info.put("brand", Build.BRAND);
        info.put("model", Build.MODEL);
        info.put("osVersion", Build.VERSION.RELEASE);
        info.put("sdkInt", Build.VERSION.SDK_INT);
        // Language and country are read from the default locale at each call, so a locale change
        // shows in the next request; country may be empty when the locale names none.
        info.put("language", Locale.getDefault().getLanguage());
        info.put("country", Locale.getDefault().getCountry());
        return info;
    }
}
