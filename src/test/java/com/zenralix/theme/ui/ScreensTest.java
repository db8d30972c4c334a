/*
 * Drives ActivateGuideActivity and DialogActivity and checks what each shows and which store page
 * its buttons open. The guide test uses a tall screen so all three cards are laid out, then checks
 * spacing, markup-rendered tips and the get-it button. The dialog tests start DialogActivity from
 * a plain host with a type number. They read views from the latest dialog, and with the
 * choreographer paused they step the clock 10 ms at a time to follow the rating dialog's finger
 * animation. storeOpened takes the next started activity and requires ACTION_VIEW.
 */
package com.zenralix.theme.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.glotus.fbook.theme.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

import ads.placement.PrefStore;
import ads.placement.Preferences;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * The parallel package's page with an empty referrer key; tests use startsWith because a
     * referrer value may follow.
     */
    private static final String PARALLEL = "market://details?id=com.zenralix.parallel.intl&referrer=";

    private static int colorOf(ImageView v) {
        // The drawable of the image is used if it has one, otherwise the background; either must
        // be a GradientDrawable, or the cast throws.
        return ((GradientDrawable) (v.getDrawable() != null ? v.getDrawable() : v.getBackground())).getColor().getDefaultColor();
    }

    private static String storeOpened(Activity a) {
        Intent i = shadowOf(a.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        return i.getDataString();
    }

    @Test
    @Config(qualifiers = "h1000dp")
    public void guideShowsCardsAndGetItSendsToTheStore() {
        ActivateGuideActivity a = Robolectric.buildActivity(ActivateGuideActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(a.getSupportActionBar());
        RecyclerView rv = a.findViewById(R.id.rv_recycler);
        assertEquals(3, rv.getChildCount());
        Set<Integer> images = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            images.add(colorOf((ImageView) rv.getChildAt(i).findViewById(R.id.iv_bg)));
            int space = rv.getLayoutManager().getBottomDecorationHeight(rv.getChildAt(i));
            // The first two cards get guide_item_space below them and the last gets 0, so space
            // appears only between cards.
            assertEquals(i < 2 ? a.getResources().getDimensionPixelSize(R.dimen.guide_item_space) : 0, space);
        }
        // Three distinct colours mean each card has its own background.
        assertEquals(3, images.size());
        View first = rv.getChildAt(0);
        assertEquals(View.GONE, first.findViewById(R.id.tv_title).getVisibility());
        Spanned tips = (Spanned) ((TextView) first.findViewById(R.id.tv_tips)).getText();
        // The tips are rendered from markup, so no angle brackets are left, and the first colour
        // span uses guide_sub_title_black.
        assertFalse(tips.toString().contains("<"));
        assertEquals(a.getResources().getColor(R.color.guide_sub_title_black),
                tips.getSpans(0, tips.length(), ForegroundColorSpan.class)[0].getForegroundColor());
        assertEquals("App clone", ((TextView) rv.getChildAt(2).findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, rv.getChildAt(2).findViewById(R.id.tv_tips).getVisibility());

        // Get-it opens the parallel page, adds that package to installed_open_app and finishes the
        // screen.
        a.findViewById(R.id.btn_get_it).performClick();
        assertTrue(storeOpened(a).startsWith(PARALLEL));
        assertTrue(Preferences.getInstance().getStringSet("installed_open_app").contains("com.zenralix.parallel.intl"));
        assertTrue(a.isFinishing());

        a = Robolectric.buildActivity(ActivateGuideActivity.class).setup().get();
        a.findViewById(R.id.iv_arrow_left).performClick();
        assertTrue(a.isFinishing());
    }

    private static DialogActivity startDialog(int type) {
        // frames only as the clock is moved on: idle() would never end beside the looping finger
        ShadowChoreographer.setPaused(true);
        // DialogActivity.startDialog needs an activity to start from. The intent it starts is then
        // replayed into a built DialogActivity.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        DialogActivity.startDialog(host, type);
        Intent intent = shadowOf(host).getNextStartedActivity();
        DialogActivity a = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    private static void frames(int ms) {
        // Each 10 ms step runs the frames due in it, so frames(1000) takes 100 steps.
        for (int t = 0; t < ms; t += 10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private static View view(int id) {
        // The latest dialog is the one shown by the most recent startDialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    @Test
    public void dialogButtonsOpenTheirStorePages() {
        // Type 0 asks for Theme Support with no alert banner, and positive opens the theme support
        // page.
        DialogActivity a = startDialog(0);
        assertEquals("Install Theme Support to use this theme.", ((TextView) view(R.id.tv_message)).getText().toString());
        assertEquals(View.GONE, view(R.id.alertBanner).getVisibility());
        view(R.id.btn_positive).performClick();
        assertEquals("market://details?id=com.zenralix.theme.support", storeOpened(a));
        assertTrue(a.isFinishing());

        // Type 3 shows the banner and its message, and positive opens the parallel page.
        a = startDialog(3);
        assertEquals(View.VISIBLE, view(R.id.alertBanner).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.alertMessage).getVisibility());
        view(R.id.btn_positive).performClick();
        assertTrue(storeOpened(a).startsWith(PARALLEL));
        assertTrue(a.isFinishing());

        // the rating dialog's finger loops: press (pressed star) at 800 ms, a new loop at 2800 ms
        a = startDialog(2);
        // Showing the rating dialog sets has_show_rating at once.
        assertTrue(a.getSharedPreferences(PrefStore.PREFS_NAME, 0).getBoolean("has_show_rating", false));
        ImageView bg = (ImageView) view(R.id.five_star_bg);
        int normal = colorOf(bg);
        frames(1000);
        // At about 1000 ms the 800 ms press has happened, so the star shows its pressed colour.
        assertNotEquals(normal, colorOf(bg));
        frames(2000);
        // At about 3000 ms the loop restarted at 2800 ms, so the colour is back to normal and the
        // finger sits left of its place.
        assertEquals(normal, colorOf(bg));
        assertTrue(view(R.id.five_star_finger).getTranslationX() < 0);
        view(R.id.rating_five_star).performClick();
        // The five-star choice opens this app's own details page.
        assertEquals("market://details?id=" + a.getPackageName(), storeOpened(a));
        assertTrue(a.isFinishing());
        // the loop ends at 5600 ms: no press in the next one
        frames(4000);
        // This check comes at about 7000 ms, after 6400 ms, where a further loop begun at 5600 ms
        // would press.
        assertEquals(normal, colorOf(bg));
    }

    @Test
    public void laterUnknownTypeAndBackFinish() {
        DialogActivity a = startDialog(1);
        assertTrue(((TextView) view(R.id.tv_message)).getText().toString().startsWith("Update Theme Support"));
        // Type 1 is the update message, and negative only finishes.
        view(R.id.btn_negative).performClick();
        assertTrue(a.isFinishing());

        // An unknown type finishes during setup, before any dialog is used.
        assertTrue(startDialog(7).isFinishing());

        a = startDialog(2);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A back key down dismisses the rating dialog and finishes the activity; onBackPressed on
        // type 3 does the same.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());

        a = startDialog(3);
        dialog = ShadowDialog.getLatestDialog();
        dialog.onBackPressed();
        assertFalse(dialog.isShowing());
        assertTrue(a.isFinishing());
    }
}
