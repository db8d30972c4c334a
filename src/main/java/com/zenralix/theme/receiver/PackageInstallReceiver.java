/*
 * Reacts to package added and removed broadcasts by passing the package name from the intent data
 * to handlePackageEvent. On an add, a package found in the stored "installed_open_app" set is
 * dropped from it, "has_installed_ps_record" is set, and InstallHandler.onParallelInstalled runs
 * unless this app's own package is "com.purple.wp.theme". Adds and removals of
 * com.zenralix.parallel.intl also stop or start ActivateThemeService.
 */
package com.zenralix.theme.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenralix.theme.service.ActivateThemeService;

import java.util.Set;

import ads.placement.InstallHandler;
import ads.placement.Preferences;

public class PackageInstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
            // The data URI has the form package:<name>, so its scheme-specific part is the bare
            // package name.
            String packageName = intent.getData().getSchemeSpecificPart();
            handlePackageEvent(context, 1, packageName);
        }

        if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
            String packageName = intent.getData().getSchemeSpecificPart();
            handlePackageEvent(context, 2, packageName);
        }
    }

    // event 1: package added, event 2: package removed
    private static void handlePackageEvent(Context context, int event, String pkg) {
        if (event == 1) {
            Set<String> openApps = Preferences.getInstance().getStringSet("installed_open_app");
            boolean isTheme = TextUtils.equals("com.purple.wp.theme", context.getPackageName());
            // A null set is handled like an empty one, and no record is touched.
            if (openApps != null && openApps.contains(pkg)) {
                if (!isTheme) {
                    InstallHandler.onParallelInstalled(context);
                }
                // The package is removed and the set written back, so a later add of the same
                // package skips this branch.
                openApps.remove(pkg);
                Preferences.getInstance().putStringSet("installed_open_app", openApps);
                Preferences.getInstance().putBoolean("has_installed_ps_record", true);
            }
            // The theme service runs only while com.zenralix.parallel.intl is absent: it stops when
            // that package is added and starts when it is removed.
            if (TextUtils.equals(pkg, "com.zenralix.parallel.intl")) {
                ActivateThemeService.stopThemeService();
            }
        } else if (event == 2) {
            if (TextUtils.equals(pkg, "com.zenralix.parallel.intl")) {
                ActivateThemeService.startThemeService();
            }
        }
    }
}
