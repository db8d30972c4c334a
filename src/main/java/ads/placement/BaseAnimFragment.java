/*
 * Fragment base that gives subclasses ready-made animators for the layers of a
 * MultiLayerImageView, plus a set of shared interpolators. Each factory returns an unstarted
 * ValueAnimator. On every frame its listener writes the animated value into one ImageLayer field,
 * then calls notifyUpdate on the owning view. Subclasses combine these with playTogether, stop
 * them with cancelAnimator, and can hold a Callback whose onDone reports completion.
 */
package ads.placement;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.FrameLayout;

import com.zenralix.theme.ui.widgets.MultiLayerImageView;
import com.zenralix.theme.ui.widgets.ReboundInterpolator;

public class BaseAnimFragment extends Fragment {
    protected Callback callback;
    /**
     * New interpolator instances per fragment, passed by subclasses to the factories below.
     */
    protected Interpolator decelerateInterpolator = new DecelerateInterpolator();
    protected Interpolator bounceInterpolator = new EaseInterpolator();
    /**
     * Factor 2.0 makes the start slower and the end faster than the default curve.
     */
    protected Interpolator accelerateInterpolator = new AccelerateInterpolator(2.0f);
    protected Interpolator linearInterpolator = new LinearInterpolator();
    /**
     * Tension 2.0 pushes past the end value further than the default before settling.
     */
    protected Interpolator overshootInterpolator = new OvershootInterpolator(2.0f);
    protected Interpolator reboundInterpolator = ReboundInterpolator.create();

    /**
     * Completion hook a host can set so a subclass signals that its sequence is finished.
     */
    public interface Callback {
        void onDone();
    }

    /**
     * The view's LayoutParams must be FrameLayout.LayoutParams or the cast throws. The offset adds
     * to the current top margin, so margin 10 with offset -4 becomes 6. setLayoutParams makes the
     * change take effect.
     */
    protected static void offsetView(View view, int offset) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin += offset;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns an AnimatorSet that starts all children at the same moment. It is not started here.
     */
    protected static Animator playTogether(Animator... animators) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animators);
        return animatorSet;
    }

    /**
     * Each value is truncated toward zero, so 2.7 gives 2 and -2.7 gives -2. The duration is in
     * ms.
     */
    protected final Animator animateOffsetX(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int duration, Interpolator interpolator, float... values) {
        // The values are keyframes spread evenly over the duration. For example, 0, 100, 0 reaches
        // 100 at the midpoint and returns to 0.
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration).setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setOffsetX(((Float) valueAnimator.getAnimatedValue()).intValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return animator;
    }

    /**
     * Truncates like animateOffsetX. The duration is in ms.
     */
    protected final Animator animateOffsetY(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int duration, Interpolator interpolator, float... values) {
        // Same keyframe handling as animateOffsetX, applied to the vertical offset.
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(duration).setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setOffsetY(((Float) valueAnimator.getAnimatedValue()).intValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return animator;
    }

    /**
     * Fixed 400 ms. Each frame writes one value to both scaleX and scaleY, so the layer scales
     * uniformly.
     */
    protected final Animator animateScale(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, Interpolator interpolator, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(400).setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.scaleX = (Float) valueAnimator.getAnimatedValue();
                imageLayer.scaleY = (Float) valueAnimator.getAnimatedValue();
                multiLayerImageView.notifyUpdate();
            }
        });
        return animator;
    }

    /**
     * Fixed 400 ms. Only scaleX changes, so scaleY keeps whatever value it had.
     */
    protected final Animator animateScaleX(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, Interpolator interpolator, float... values) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(400).setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.scaleX = (Float) valueAnimator.getAnimatedValue();
                multiLayerImageView.notifyUpdate();
            }
        });
        return animator;
    }

    /**
     * Each value is passed to setAlpha unchanged. The duration is in ms.
     */
    protected final ValueAnimator animateAlpha(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int duration, Interpolator interpolator, int[] values) {
        // ofInt interpolates between the int keyframes and rounds to whole values. For example, 0,
        // 255 over 300 ms passes through about 128 halfway on a linear interpolator.
        ValueAnimator animator = ValueAnimator.ofInt(values);
        animator.setDuration(duration).setInterpolator(interpolator);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setAlpha((Integer) valueAnimator.getAnimatedValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return animator;
    }

    /**
     * Null-safe. Only running animators are cancelled, and cancelling fires their cancel and end
     * listeners.
     */
    public static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
