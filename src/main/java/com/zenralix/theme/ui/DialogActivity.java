/*
 * Hosts one dialog chosen by the int extra "extra_dialog_type", which startDialog sets, and
 * finishes itself when that dialog is closed, so the activity lasts only as long as the dialog.
 * Types 0 and 1 share showDialog, which offers the support app in the store. Type 2 is a five-star
 * rating prompt with a looping finger animation, and type 3 asks the user to get
 * com.zenralix.parallel.intl. A missing intent or any other type finishes at once. Each button
 * handler logs through EventReporter or MarketHelper before closing.
 */
package com.zenralix.theme.ui;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.glotus.fbook.theme.R;
import android.animation.AnimatorListenerAdapter;
import com.zenralix.theme.ui.widgets.CustomDialogBuilder;

import ads.placement.CustomDialog;
import ads.placement.EventReporter;
import ads.placement.GuidePopup;
import ads.placement.MarketHelper;
import ads.placement.PackageUtils;
import ads.placement.Preferences;

public class DialogActivity extends AppCompatActivity {
    /**
     * Set only on the rating dialog. A back key dismisses the dialog and ends the activity, and
     * returning true consumes the key so no default handling follows; any other key returns false
     * and is left to the dialog.
     */
    private DialogInterface.OnKeyListener backKeyListener = new DialogInterface.OnKeyListener() {
        @Override
        public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            boolean result = false;

            if (keyCode == KeyEvent.KEYCODE_BACK) {
                dialog.dismiss();
                DialogActivity.this.finish();
                result = true;
            }

            return result;
        }
    };

    /**
     * Callers pass one of the types handled in onCreate. The fade pair replaces the default
     * activity transition for this launch.
     */
    public static void startDialog(Activity activity, int type) {
        Intent intent = new Intent(activity, DialogActivity.class);
        intent.putExtra("extra_dialog_type", type);
        activity.startActivity(intent);
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent == null) {
            // A null intent ends the activity with nothing shown.
            finish();

        } else {
            // 0: install support app, 1: upgrade support app, 2: rating, 3: parallel required
            int type = intent.getIntExtra("extra_dialog_type", -1);
            switch (type) {
                case 0:
                    showDialog(getString(R.string.ask_install_support_app_tips, getString(R.string.support_app_name)));
                    break;
                case 1:
                    showDialog(getString(R.string.support_app_upgrade_tips, getString(R.string.support_app_name)));
                    break;
                case 2: {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(this);
                    final View view = LayoutInflater.from(this).inflate(R.layout.five_star_layout, null);
                    final ImageView fiveStarBg = (ImageView) view.findViewById(R.id.five_star_bg);
                    final ImageView fiveStarFinger = (ImageView) view.findViewById(R.id.five_star_finger);
                    // The dialog is not cancelable, so a tap outside does nothing and a back press
                    // goes to backKeyListener instead of cancelling. It closes only through the
                    // two buttons or back, and each of them finishes the activity.
                    final Dialog dialog = builder.setView(view).setCancelable(false).setOnKeyListener(backKeyListener).create();
                    final Button btn = (Button) view.findViewById(R.id.rating_five_star);
                    btn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            EventReporter.logEventType("event_rating_to_rating");
                            // Opens the store page for this app's own package.
                            MarketHelper.openStore(DialogActivity.this, getPackageName(), null);
                            dialog.cancel();
                            DialogActivity.this.finish();
                        }
                    });

                    // The close button logs a declined rating and ends the activity without
                    // opening the store.
                    View closeBtn = view.findViewById(R.id.ib_close);
                    closeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public final void onClick(View v) {
                            EventReporter.logEventType("event_rating_no_rating");
                            dialog.cancel();
                            DialogActivity.this.finish();
                        }
                    });

                    dialog.show();
                    // The flag is recorded after the dialog is shown, so it is set even when the
                    // user closes without rating.
                    Preferences.getInstance().putBoolean("has_show_rating", true);
                    EventReporter.logEventType("event_rating_request_rating");
                    // Both offsets are negated, so the finger moves left and up. For example, a
                    // five_star_distance of 40 px gives distance -40, a leftward move of 40 px.
                    final int distance = -getResources().getDimensionPixelOffset(R.dimen.five_star_distance);
                    final int moveUpDistance = -getResources().getDimensionPixelOffset(R.dimen.five_star_finger_top);
                    AnimatorSet starAnimatorSet = new AnimatorSet();
                    Keyframe kf0 = Keyframe.ofFloat(0, 0);
                    Keyframe kf1 = Keyframe.ofFloat(1f, distance);
                    Keyframe yf0 = Keyframe.ofFloat(0, 0);
                    Keyframe yf1 = Keyframe.ofFloat(1f, moveUpDistance);
                    PropertyValuesHolder pvhX = PropertyValuesHolder.ofKeyframe("translationX", kf0, kf1);
                    PropertyValuesHolder pvhY = PropertyValuesHolder.ofKeyframe("translationY", yf0, yf1);
                    // Step one, 800 ms: the finger slides from its resting place to (distance,
                    // moveUpDistance).
                    ObjectAnimator translation = ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger, pvhX, pvhY);
                    translation.setDuration(800L);

                    Keyframe scalekf0 = Keyframe.ofFloat(0, 1f);
                    // Step two, 500 ms: a press that shrinks the finger to 0.8 at the midpoint and
                    // brings it back to full size.
                    Keyframe scalekf1 = Keyframe.ofFloat(0.5f, 0.8f);
                    Keyframe scalekf2 = Keyframe.ofFloat(1f, 1f);
                    PropertyValuesHolder propertyEnlargeX = PropertyValuesHolder.ofKeyframe("scaleX", scalekf0, scalekf1, scalekf2);
                    PropertyValuesHolder propertyEnlargeY = PropertyValuesHolder.ofKeyframe("scaleY", scalekf0, scalekf1, scalekf2);
                    final ObjectAnimator enlargeAnimator = ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger, propertyEnlargeX, propertyEnlargeY);
                    enlargeAnimator.setDuration(500L);

                    Keyframe alphakf0 = Keyframe.ofFloat(0, 1f);
                    // Alpha reaches 0 at 40% of step three, stays 0 until 60%, and returns to 1 at
                    // the end.
                    Keyframe alphakf1 = Keyframe.ofFloat(0.4f, 0f);
                    Keyframe alphakf2 = Keyframe.ofFloat(0.6f, 0f);
                    Keyframe alphakf3 = Keyframe.ofFloat(1f, 1f);
                    PropertyValuesHolder propertyAlpha = PropertyValuesHolder.ofKeyframe("alpha", alphakf0, alphakf1, alphakf2, alphakf3);

                    // Between 40% and 60%, while the finger is invisible, it moves from the offset
                    // back to 0, so it reappears at its start. With 1500 ms, that return runs from
                    // 600 ms to 900 ms.
                    Keyframe startkf0 = Keyframe.ofFloat(0, distance);
                    Keyframe startkf1 = Keyframe.ofFloat(0.4f, distance);
                    Keyframe startkf2 = Keyframe.ofFloat(0.6f, 0f);
                    Keyframe startkf3 = Keyframe.ofFloat(1f, 0f);
                    PropertyValuesHolder propertyXName =
                            PropertyValuesHolder.ofKeyframe("translationX", startkf0, startkf1, startkf2, startkf3);

                    Keyframe startky0 = Keyframe.ofFloat(0, moveUpDistance);
                    Keyframe startky1 = Keyframe.ofFloat(0.4f, moveUpDistance);
                    Keyframe startky2 = Keyframe.ofFloat(0.6f, 0f);
                    Keyframe startky3 = Keyframe.ofFloat(1f, 0f);
                    PropertyValuesHolder propertyYName =
                            PropertyValuesHolder.ofKeyframe("translationY", startky0, startky1, startky2, startky3);

                    // Step three, 1500 ms, combines both translations with the alpha fade on the
                    // finger.
                    ObjectAnimator fadeoutAnimator =
                            ObjectAnimator.ofPropertyValuesHolder(fiveStarFinger, propertyXName, propertyYName, propertyAlpha);
                    fadeoutAnimator.setDuration(1500L);

                    enlargeAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            // The star background switches to its pressed image as the press
                            // begins, and back to normal when the set ends.
                            fiveStarBg.setBackgroundResource(R.drawable.five_star_pressed);
                        }
                    });

                    // restart the whole set when it ends so the hint keeps looping, until the
                    // activity finishes
                    starAnimatorSet.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // One pass lasts 800 + 500 + 1500 = 2800 ms before this restart.
                            if (!isFinishing()) animation.start();
                            fiveStarBg.setBackgroundResource(R.drawable.five_star_normal);
                        }
                    });
                    // An AnimatorSet interpolator is applied to every child animator, so each step
                    // eases out on its own rather than the set as a whole.
                    starAnimatorSet.setInterpolator(new DecelerateInterpolator());
                    starAnimatorSet.play(translation);
                    // after() chains the steps: translation first, then the press, then the
                    // fade-out return.
                    starAnimatorSet.play(enlargeAnimator).after(translation);
                    starAnimatorSet.play(fadeoutAnimator).after(enlargeAnimator);

                    starAnimatorSet.start();
                    break;
                }
                case 3: {
                    String tips = getString(R.string.parallel_required);

                    View commonDialogView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
                    final Button positiveBtn = (Button) commonDialogView.findViewById(R.id.btn_positive);
                    Button negativeBtn = (Button) commonDialogView.findViewById(R.id.btn_negative);
                    ImageView alertBanner = (ImageView) commonDialogView.findViewById(R.id.alertBanner);
                    TextView alertMessage = (TextView) commonDialogView.findViewById(R.id.alertMessage);
                    // Here the banner and message are made visible; showDialog leaves them as the
                    // layout defines them.
                    alertBanner.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_to_install));
                    String message = getString(R.string.parallel_required_desc);
                    alertMessage.setText(message);
                    alertMessage.setVisibility(View.VISIBLE);
                    alertBanner.setVisibility(View.VISIBLE);
                    CustomDialogBuilder builderDialog = new CustomDialogBuilder(this);
                    // tips becomes the dialog message, and message goes into the layout's own
                    // alertMessage view.
                    builderDialog.setView(commonDialogView).setMessage(tips).apply();

                    final CustomDialog dialog = builderDialog.create();
                    negativeBtn.setText(R.string.later);
                    positiveBtn.setText(R.string.get_it_now);
                    positiveBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String trackEvent = getString(R.string.appsflyer_track_parallel_install);
                            MarketHelper.trackEvent(DialogActivity.this, trackEvent);
                            GuidePopup.by(getApplicationContext()).show();
                            // true marks the accept choice, and the Later button reports false.
                            EventReporter.reportInstallParallelDialog(true);
                            PackageUtils.checkPackage("com.zenralix.parallel.intl");
                            // finish only queues the activity's end, so the dialog is still open
                            // for the dismiss call that follows.
                            finish();
                            dialog.dismiss();
                        }
                    });

                    negativeBtn.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            EventReporter.reportInstallParallelDialog(false);
                            finish();
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                    break;
                }
                default:
                    finish();
                    break;
            }
        }
    }

    /**
     * Shared by types 0 and 1, which differ only in the tips text. The positive button opens the
     * store page for the theme_support_package_name resource, and the negative one just closes.
     */
    private void showDialog(String tips) {
        View commonDialogView = getLayoutInflater().inflate(R.layout.common_dialog_layout, null);
        final Button positiveBtn = (Button) commonDialogView.findViewById(R.id.btn_positive);
        Button negativeBtn = (Button) commonDialogView.findViewById(R.id.btn_negative);

        CustomDialogBuilder builder = new CustomDialogBuilder(this);
        builder.setView(commonDialogView).setMessage(tips).apply();

        final CustomDialog dialog = builder.create();
        negativeBtn.setText(R.string.later);
        positiveBtn.setText(R.string.get_it_now);
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                MarketHelper.openStore(DialogActivity.this, getString(R.string.theme_support_package_name), null);
                // Unlike type 3, no install-tracking event is sent here; only the download click
                // is logged.
                EventReporter.logEventType("event_click_download_support_app");
                finish();
                dialog.dismiss();
            }
        });

        negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View v) {
                finish();
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
