/*
 * Themes an activity hosted through ThemeActivity. On create it paints the content root with the
 * theme background, and on each resume it gives the title bars, found by id name, the small header
 * drawable. Each step runs in its own try block, so a missing view or resource is only logged and
 * the host screen is left as it was.
 */
package com.zenralix.plugin.virtual;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.zenralix.themelib.ThemeActivity;

import ads.placement.SkinLogger;
import ads.placement.ThemeRes;

public final class CommonThemeActivity extends ThemeActivity {
    protected CommonThemeActivity(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            SkinLogger.debug("Skin", ">>>>>>>> Plugin >>>>>>>>>> CommonThemeActivity onCreate");
            // If the content view is absent or not a ViewGroup, the throw is caught below and the
            // background stays unchanged.
            ViewGroup contentView = (ViewGroup) this.findTargetViewById(android.R.id.content);
            contentView.setBackgroundDrawable(getResources().getDrawable(ThemeRes.drawable.theme_bg));
        } catch (Throwable tr) {
            SkinLogger.debug("Skin", "exception", tr);
        }
    }

    @Override
    public final void onResume() {
        // This runs on every resume, so the header is applied again each time the screen comes
        // back.
        super.onResume();

        try {
            Drawable bgDrawable = getResources().getDrawable(ThemeRes.drawable.header_small);

            // Both title bar names get the same drawable, and a name not found in the current
            // layout is skipped.
            View titleBar = (View) findTargetViewByIdName("titlebar");
            if (titleBar != null) {
                titleBar.setBackgroundDrawable(bgDrawable);
            }
            titleBar = (View) findTargetViewByIdName("composer_titlebar");
            if (titleBar != null) {
                titleBar.setBackgroundDrawable(bgDrawable);
            }

        } catch (Throwable t) {
            Log.d("Skin", "Theme Exception!", t);
        }
    }
}
