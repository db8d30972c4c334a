/*
 * Drives a theme plug-in the way a parallel host would, against the target's login screen under
 * Robolectric, and prints what the theme changed. run() first attaches and enables a ThemePatch on
 * a theme directory and prints the mapping file it wrote. It then starts a fresh ThemeLoader on
 * the same directory and replays application and activity events to every callback that
 * ActivityMonitor holds, in lifecycle order. Background and visibility snapshots of the screen are
 * taken before and after the theme runs, and only the entries that changed are printed with an
 * arrow.
 */
package example.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.zenralix.md.client.ActivityCallback;
import com.zenralix.plugin.patch.ThemePatch;
import com.zenralix.themelib.ThemeLoader;
import com.zenralix.themelib.ThemePatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileInputStream;
import java.util.function.Consumer;

import ads.placement.ActivityMonitor;
import ads.placement.StreamUtils;
import example.target.LoginActivity;

/**
 * Does the parallel host's part, and no more: enables the theme for the target app, creates the
 * loader on the theme directory, tells it the application is created and drives the target's
 * LoginActivity through its lifecycle, printing what changed. Under Robolectric the target app and
 * the theme's context are both this app. Run: mvn -q test -Dtest=ThemeHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeHostExample {
    public ThemeLoader loader;
    public LoginActivity activity;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // This one path string goes to both the patch and the loader, so the loader reads the
        // directory the patch wrote.
        String dir = new File(app.getFilesDir(), "theme").getPath();

        ThemePatch patch = new ThemePatch();
        patch.attach(app, dir, app.getResources());
        System.out.println("onEnable -> " + patch.onEnable(0, app.getPackageName()) + ", mapping file "
                + new String(StreamUtils.readIs(new FileInputStream(ThemePatcher.getThemeResMappingFile(app, dir)))));

        // each() dereferences this field, so the loader's attach or onCreate must set it again
        // before the first event is delivered, or a NullPointerException follows.
        ActivityMonitor.instance = null; // a new target process
        loader = new ThemeLoader();
        loader.attach(app);
        loader.onCreate(dir);
        // The application event is sent only after onCreate(dir), so callbacks see a loader that
        // has already read the directory.
        each(c -> c.OnApplicationCreate(app));
        System.out.println("theme cookie " + loader.themeCookie + ", colour mappings:");
        for (int i = 0; i < loader.colorMappings.size(); i++) {
            // Each key and value is printed as an eight-digit ARGB hex value, for example
            // -16776961 prints as #FF0000FF.
            System.out.printf("  #%08X -> #%08X%n", loader.colorMappings.keyAt(i), loader.colorMappings.valueAt(i));
        }

        // create() runs LoginActivity.onCreate, so the views exist for the "before" snapshot,
        // which is taken ahead of any callback.
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).create();
        activity = controller.get();
        String[] before = states();
        // Each controller step is followed by its matching "after" event, so callbacks see the
        // activity already in that state.
        each(c -> c.OnActivityAfterCreate(activity, null));
        controller.start();
        each(c -> c.OnActivityAfterStart(activity));
        controller.resume();
        each(c -> c.OnActivityAfterResume(activity));
        controller.visible();
        shadowOf(Looper.getMainLooper()).idle(); // a frame: pre-draw listeners run
        String[] after = states();
        // Both arrays come from states() in the same order, so index i describes the same view in
        // each; an unchanged entry prints once, with no arrow.
        for (int i = 0; i < after.length; i++) {
            System.out.println(before[i] + (before[i].equals(after[i]) ? "" : "  =>  " + after[i]));
        }
        controller.pause();
        each(c -> c.OnActivityAfterPause(activity));
        controller.stop();
        each(c -> c.OnActivityAfterStop(activity));
        controller.destroy();
        each(c -> c.OnActivityAfterDestroy(activity));
    }

    private static void each(Consumer<ActivityCallback> event) {
        // Events go to callbacks in list order; the list is read at each call, so callbacks added
        // later also get the events that follow.
        for (ActivityCallback callback : ActivityMonitor.instance.callbacks) {
            event.accept(callback);
        }
    }

    /**
     * Returns six entries: the content frame, its first child (the root that setContentView
     * added), then the four bars found by id name in the activity's package.
     */
    private String[] states() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        String[] names = {"titlebar", "composer_titlebar", "login_header_bg_hands_tall", "login_header_bg_hands_short"};
        String[] states = new String[names.length + 2];
        states[0] = state("content", content);
        states[1] = state("content's child", content.getChildAt(0));
        for (int i = 0; i < names.length; i++) {
            int id = activity.getResources().getIdentifier(names[i], "id", activity.getPackageName());
            states[i + 2] = state(names[i], activity.findViewById(id));
        }
        return states;
    }

    private static String state(String name, View view) {
        // The view must be non-null. A ColorDrawable prints its colour, a GradientDrawable prints
        // the default colour of its colour list, and any other background (or none) prints "none".
        Drawable bg = view.getBackground();
        String colour = bg instanceof ColorDrawable ? String.format("#%08X", ((ColorDrawable) bg).getColor())
                : bg instanceof GradientDrawable ? String.format("shape #%08X", ((GradientDrawable) bg).getColor().getDefaultColor())
                : "none";
        return name + ": background " + colour + (view.getVisibility() == View.VISIBLE ? ", visible" : ", hidden");
    }
}
