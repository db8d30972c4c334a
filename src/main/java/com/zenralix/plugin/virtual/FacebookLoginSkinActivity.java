/*
 * Skins a login screen hosted through ThemeActivity. onCreate sets the theme background on the
 * first child of the content root and registers itself as a pre-draw listener on that root. Before
 * every frame, onPreDraw finds two header image views by id name, stops their animations and hides
 * them.
 */
package com.zenralix.plugin.virtual;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.zenralix.themelib.ThemeActivity;

import ads.placement.ThemeRes;

public class FacebookLoginSkinActivity extends ThemeActivity implements ViewTreeObserver.OnPreDrawListener {

    protected FacebookLoginSkinActivity(Context context, Activity activity) {
        super(context, activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d("Skin", "dynamic skin on activity created activity = " + this.getClass().getName());

        try {
            ViewGroup contentView = (ViewGroup) this.findViewById(android.R.id.content);
            // The listener is registered before the background is set, so the headers are still
            // hidden even if the root has no child and the next line throws.
            contentView.getViewTreeObserver().addOnPreDrawListener(this);
            contentView.getChildAt(0).setBackgroundDrawable(
                    getResources().getDrawable(ThemeRes.drawable.theme_bg));
        } catch (Exception e) {
            Log.d("Skin", "Theme Exception!", e);
        }
    }

    @Override
    public boolean onPreDraw() {
        try {
            View view = (View) this.findTargetViewByIdName("login_header_bg_hands_tall");
            if (view != null) {
                view.clearAnimation();
                // INVISIBLE keeps each view's layout space, so the rest of the screen does not
                // shift.
                view.setVisibility(View.INVISIBLE);
            }
            view = (View) this.findTargetViewByIdName("login_header_bg_hands_short");
            if (view != null) {
                view.clearAnimation();
                view.setVisibility(View.INVISIBLE);
            }
        } catch (Throwable tr) {
            Log.d("Skin", "Theme Exception!", tr);
        }
        // Returning true lets the pending frame draw.
        return true;
    }
}
