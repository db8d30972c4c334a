// Stand-in for the parallel host app's client API (com.zenralix.md.client.ActivityCallback): the
// activity and application events the host sends to a plug-in loaded into the app it clones.
// Only what the theme plug-in calls. In the host the transport is what its hooks call; here the
// callback is its own transport.
package com.zenralix.md.client;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

public abstract class ActivityCallback {
    public abstract void OnActivityAfterCreate(Activity activity, Bundle savedInstanceState);

    public abstract void OnActivityAfterStart(Activity activity);

    public abstract void OnActivityAfterResume(Activity activity);

    public abstract void OnActivityAfterPause(Activity activity);

    public abstract void OnActivityAfterStop(Activity activity);

    public abstract void OnActivityAfterDestroy(Activity activity);

    public abstract void OnActivityAfterNewIntent(Activity activity, Intent intent);

    public abstract void OnApplicationCreate(Application application);

    public ActivityCallback getTransport() {
        return this;
    }
}
