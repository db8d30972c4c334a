/*
 * Shows a guide layout as a bottom-anchored overlay window for a fixed time, then slides it out
 * and removes it. by() builds the window parameters, the animations and the inflated view from the
 * application context. show adds the view, plays the slide-in and posts this Runnable on the view
 * after displayDuration. run plays the slide-out and removes the view from the window once that
 * animation ends.
 */
package ads.placement;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.glotus.fbook.theme.R;

public final class GuidePopup implements Runnable {
    WindowManager windowManager;
    protected Animation slideInAnimation;
    protected Animation slideOutAnimation;
    View rootView;
    private WindowManager.LayoutParams layoutParams;
    private View contentView;
    /**
     * Milliseconds the popup stays up before run hides it.
     */
    private long displayDuration = 8000;

    public static GuidePopup by(Context context) {
        return new GuidePopup(context);
    }

    private GuidePopup(Context context) {
        // Everything below is built from the application context, so the popup does not hold the
        // caller's context.
        context = context.getApplicationContext();
        this.windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // Not focusable, not touchable and not touch modal, so the overlay takes no input.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.BOTTOM;
        // TYPE_TOAST windows are placed by WindowManager over other app content.
        layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        this.layoutParams = layoutParams;
        this.slideInAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_in_bottom);
        this.slideOutAnimation = AnimationUtils.loadAnimation(context, R.anim.slide_out_bottom);
        // These 300 ms durations override whatever the animation resources define.
        this.slideInAnimation.setDuration(300);
        this.slideOutAnimation.setDuration(300);
        // Inflated with a null parent; the window parameters above govern its size and position
        // instead.
        this.rootView = LayoutInflater.from(context).inflate(R.layout.gp_guide_layout, null);
        this.contentView = this.rootView.findViewById(R.id.content_layout);
        ((TextView) this.rootView.findViewById(R.id.tv_gp_guide_2)).setText(Html.fromHtml(context.getResources().getString(R.string.gp_guide_step_2)));
    }

    public final void show() {
        try {
            // If addView throws, the failure is only logged; the slide-in and the timed hide still
            // run.
            this.windowManager.addView(this.rootView, this.layoutParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
        this.contentView.startAnimation(this.slideInAnimation);
        this.rootView.postDelayed(this, this.displayDuration);
    }

    @Override
    public final void run() {
        // Removes any pending timed call, so calling run directly before the delay prevents a
        // second hide.
        this.rootView.removeCallbacks(this);
        this.contentView.startAnimation(this.slideOutAnimation);
        this.slideOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public final void onAnimationStart(Animation animation) {
            }

            @Override
            public final void onAnimationEnd(Animation animation) {
                try {
                    // Errors are swallowed, for example when the view was never added because
                    // addView had failed.
                    GuidePopup.this.windowManager.removeView(GuidePopup.this.rootView);
                } catch (Exception e) {
                }
            }

            @Override
            public final void onAnimationRepeat(Animation animation) {
            }
        });
    }
}
