/*
 * A service with no binding and no work of its own, started and stopped by the static helpers with
 * APP.getInstance() as the Context.
 */
package com.zenralix.theme.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.zenralix.theme.APP;

public class ActivateThemeService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    public static void startThemeService() {
        // Both helpers build the same explicit intent, so a stop matches an earlier start.
        Intent intent = new Intent(APP.getInstance(), ActivateThemeService.class);
        APP.getInstance().startService(intent);
    }

    public static void stopThemeService() {
        APP.getInstance().stopService(new Intent(APP.getInstance(), ActivateThemeService.class));
    }
}
