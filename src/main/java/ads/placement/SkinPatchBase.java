package ads.placement;

import android.content.Context;
import android.content.res.Resources;

/**
 * Base of a theme patch: the host calls onEnable when the theme is enabled for a target app.
 */
public abstract class SkinPatchBase {
    private Context themeContext;
    private String rootDir;
    private Resources targetResources;

    /** The host hands over the theme's context, the theme directory and the target app's resources. */
    public void attach(Context themeContext, String rootDir, Resources targetResources) {
        this.themeContext = themeContext;
        this.rootDir = rootDir;
        this.targetResources = targetResources;
    }

    /** Returns 0 on success, -1 otherwise. */
    public abstract int onEnable(int from_version, String target_package_name);

    public Context getThemeContext() {
        return themeContext;
    }

    public String getRootDir() {
        return rootDir;
    }

    public Resources getTargetResources() {
        return targetResources;
    }
}
