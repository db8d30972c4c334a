/*
 * Two device checks: isEmulator compares Build constants against known emulator markers, and
 * isAppInstalled asks NetUtil.findPackage whether a package is present.
 */
package ads.placement;

import android.content.Context;
import android.os.Build;

public final class DeviceCheck {
    /**
     * Emulator builds name themselves in the fingerprint, model, hardware or product.
     */
    public static boolean isEmulator(Context context) {
        // One match is enough, so a real device whose product name starts with sdk also counts as
        // an emulator.
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.equals("goldfish") || Build.HARDWARE.equals("ranchu")
                || Build.PRODUCT.startsWith("sdk");
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        // A non-null lookup result means installed.
        return NetUtil.findPackage(context, packageName) != null;
    }
}
