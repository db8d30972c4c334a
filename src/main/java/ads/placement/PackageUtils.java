package ads.placement;

import java.util.HashSet;
import java.util.Set;

public final class PackageUtils {
    /**
     * Watches a package the user was just sent to get: PackageInstallReceiver reacts to its install
     * while it is in the "installed_open_app" set.
     */
    public static void checkPackage(String packageName) {
        Set<String> watched = Preferences.getInstance().getStringSet("installed_open_app");
        if (watched == null) {
            watched = new HashSet<>();
        }
        watched.add(packageName);
        Preferences.getInstance().putStringSet("installed_open_app", watched);
    }
}
