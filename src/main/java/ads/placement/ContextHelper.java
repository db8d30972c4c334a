package ads.placement;

import android.accounts.AccountManager;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public final class ContextHelper {
    /**
     * The application context, whose storage is readable once the user has unlocked the device.
     */
    public static Context userContext(Context context) {
        return context.getApplicationContext();
    }

    /**
     * Device-protected storage (API 24+), readable before the first unlock.
     */
    public static Context deviceContext(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? context.getApplicationContext().createDeviceProtectedStorageContext()
                : context.getApplicationContext();
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * A stable bucket from 0 to 99 that splits users by their Android ID.
     */
    public static int getUserDimen(Context context) {
        String androidId = getAndroidId(context);
        return androidId == null ? 0 : Math.abs(androidId.hashCode() % 100);
    }

    /**
     * One flag per account type: whether the device holds an account of that type.
     */
    public static boolean[] getAccounts(Context context, String[] accountTypes) {
        boolean[] found = new boolean[accountTypes.length];
        for (int i = 0; i < accountTypes.length; i++) {
            try {
                found[i] = AccountManager.get(context).getAccountsByType(accountTypes[i]).length > 0;
            } catch (SecurityException e) {
                found[i] = false;
            }
        }
        return found;
    }
}
