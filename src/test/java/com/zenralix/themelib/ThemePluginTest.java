/*
 * Tests the theme plugin path end to end and in parts. ThemePatch.onEnable prepares a directory
 * with a theme file and a JSON mapping file. ThemeLoader.onCreate adds the theme to the app's
 * assets, giving a cookie, and reads a colour map. The callbacks registered in ActivityMonitor
 * then skin activities as they are created and resumed. ThemeHostExample runs all of this at once,
 * while enable() and load() split it so that tests can drop the theme asset or the mapping file,
 * or change the theme_activity meta-data. Colour checks read a view's GradientDrawable background.
 */
package com.zenralix.themelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.glotus.fbook.theme.R;
import com.zenralix.plugin.patch.Mapping;
import com.zenralix.plugin.patch.ThemePatch;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;

import ads.placement.ActivityMonitor;
import ads.placement.StreamUtils;
import example.host.ThemeHostExample;
import example.target.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class ThemePluginTest {
    private static final int THEME_BG = 0xFFE8EAF6, HEADER_SMALL = 0xFF283593;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void hostLoadsThemeAndSkinsTarget() throws Exception {
        ThemeHostExample host = new ThemeHostExample();
        host.run();
        // A non-zero cookie shows the theme file was added to the app's assets.
        assertNotEquals(0, host.loader.themeCookie);
        // the theme file joined the app's assets: Mapping's ids resolve to the theme's colours
        assertEquals(0xFF283593, app.getResources().getColor(Mapping.color.fb_blue));
        // The loader's map takes a target colour to the theme colour that replaces it.
        assertEquals(0xFF283593, host.loader.colorMappings.get(0xFF3B5998));
        ViewGroup content = host.activity.findViewById(android.R.id.content);
        // Content and its first child get the theme background, both title bars get HEADER_SMALL,
        // and the two hand images are hidden.
        assertEquals(THEME_BG, colour(content));
        assertEquals(THEME_BG, colour(content.getChildAt(0)));
        View titlebar = host.activity.findViewById(R.id.titlebar);
        assertEquals(HEADER_SMALL, colour(titlebar));
        assertEquals(HEADER_SMALL, colour(host.activity.findViewById(R.id.composer_titlebar)));
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.login_header_bg_hands_tall).getVisibility());
        assertEquals(View.INVISIBLE, host.activity.findViewById(R.id.login_header_bg_hands_short).getVisibility());
        // destroyed: the skins were dropped, a later resume reaches none
        titlebar.setBackground(null);
        // The background is cleared and the first callback's after-resume is called by hand; it
        // stays null, so nothing is applied again.
        ActivityMonitor.instance.callbacks.get(0).OnActivityAfterResume(host.activity);
        assertNull(titlebar.getBackground());
    }

    @Test
    public void mappingFileMapsTargetColoursToThemeColours() throws Exception {
        String dir = new File(app.getFilesDir(), "theme").getPath();
        // onEnable returns 0 on success and -1 when the patch asset cannot be found.
        assertEquals(0, enable(new ThemePatch(), dir));
        // The mapping file is a JSON array. Index 0 holds non-colour ids. Index 1 maps the decimal
        // string of each target colour int to the theme colour int, and these keys are negative
        // numbers because the colour literals set the sign bit.
        JSONArray json = new JSONArray(new String(StreamUtils.readIs(
                new FileInputStream(ThemePatcher.getThemeResMappingFile(app, dir)))));
        assertEquals(0, json.getJSONObject(0).length()); // Mapping has no non-colour ids
        JSONObject colours = json.getJSONObject(1);
        assertEquals(4, colours.length()); // names the target lacks are skipped
        assertEquals(0xFF283593, colours.getInt(String.valueOf(0xFF3B5998)));
        assertEquals(0xFF303F9F, colours.getInt(String.valueOf(0xFF4267B2)));
        assertEquals(0xFF1E88E5, colours.getInt(String.valueOf(0xFF5890FF)));
        assertEquals(0xFF1565C0, colours.getInt(String.valueOf(0xFF1877F2)));
    }

    @Test
    public void missingFilesLeaveNothingRegistered() throws Exception {
        String dir = new File(app.getFilesDir(), "theme").getPath();
        // Naming an asset that does not exist makes enable fail before any mapping file is
        // written.
        ThemePatch noAsset = new ThemePatch() {
            @Override
            public String getPatchFileName() {
                return "absent.apk";
            }
        };
        assertEquals(-1, enable(noAsset, dir));
        assertFalse(ThemePatcher.getThemeResMappingFile(app, dir).exists());
        ThemeLoader loader = load(dir); // no theme file: no cookie, no mappings
        assertEquals(0, loader.themeCookie);
        assertEquals(0, loader.colorMappings.size());

        assertEquals(0, enable(new ThemePatch(), dir));
        // Deleting the mapping after a successful enable leaves the theme file alone, so the
        // loader gets its cookie but no colour entries.
        ThemePatcher.getThemeResMappingFile(app, dir).delete();
        loader = load(dir); // theme file without its mapping file: the cookie only
        assertNotEquals(0, loader.themeCookie);
        assertEquals(0, loader.colorMappings.size());
    }

    @Test
    public void classThatIsNoThemeActivityIsSkipped() throws Exception {
        // The meta-data names java.lang.Object as LoginActivity's theme activity, a class that is
        // no theme activity.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString("theme_activity:" + LoginActivity.class.getName(), "java.lang.Object");
        String dir = new File(app.getFilesDir(), "theme").getPath();
        assertEquals(0, enable(new ThemePatch(), dir));
        load(dir);
        // Only create() runs, and the after-create callback is then called by hand with this
        // activity.
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).create().get();
        ActivityMonitor.instance.callbacks.get(0).OnActivityAfterCreate(activity, null);
        // the "*" skin still comes
        assertEquals(THEME_BG, colour(activity.findViewById(android.R.id.content)));
    }

    private int enable(ThemePatch patch, String dir) {
        // attach must come before onEnable, which works on the directory and resources given here.
        patch.attach(app, dir, app.getResources());
        return patch.onEnable(0, app.getPackageName());
    }

    private ThemeLoader load(String dir) {
        // Cleared so the monitor in place after onCreate belongs to this load, and
        // callbacks.get(0) is this loader's.
        ActivityMonitor.instance = null;
        ThemeLoader loader = new ThemeLoader();
        loader.attach(app);
        loader.onCreate(dir);
        // The application already exists, so its create callback is delivered by hand.
        ActivityMonitor.instance.callbacks.get(0).OnApplicationCreate(app);
        return loader;
    }

    private static int colour(View view) {
        // Throws if the background is null or is not a GradientDrawable; otherwise it returns the
        // default colour of its colour state list.
        return ((GradientDrawable) view.getBackground()).getColor().getDefaultColor();
    }
}
