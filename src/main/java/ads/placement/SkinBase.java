package ads.placement;

import android.content.Context;
import android.util.SparseIntArray;

/**
 * Base of the theme loader that the host creates in the target app. It keeps the theme's cookie
 * in the app's assets and the id and colour mappings for the host to apply.
 */
public class SkinBase {
    private Context context;
    private String rootDir;
    public int themeCookie;
    public final SparseIntArray idMappings = new SparseIntArray();
    public SparseIntArray colorMappings = new SparseIntArray();

    /** The host hands over the theme's own context before onCreate. */
    public void attach(Context themeContext) {
        context = themeContext;
    }

    public void onCreate(String dir) {
        rootDir = dir;
    }

    public Context getContext() {
        return context;
    }

    public String getRootDir() {
        return rootDir;
    }

    protected void setThemeResourceCookie(int cookie) {
        themeCookie = cookie;
    }

    protected void registerIdentifierMapping(int from, int to) {
        idMappings.put(from, to);
    }

    protected void registerColorMapping(SparseIntArray mappings) {
        colorMappings = mappings;
    }
}
