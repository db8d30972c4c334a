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

/**
 * Helpers that build, but do not start, animators over MultiLayerImageView layers. Every update
 * sets a layer field and then calls notifyUpdate so the view redraws.
 */
public class BaseAnimFragment extends Fragment {
    protected Callback callback;
    protected Interpolator decelerateInterpolator = new DecelerateInterpolator();
    protected Interpolator bounceInterpolator = new EaseInterpolator();
    protected Interpolator accelerateInterpolator = new AccelerateInterpolator(2.0f);
    protected Interpolator linearInterpolator = new LinearInterpolator();
    protected Interpolator overshootInterpolator = new OvershootInterpolator(2.0f);
    protected Interpolator reboundInterpolator = ReboundInterpolator.create();

    public interface Callback {
        void onDone();
    }

    /**
     * The view must have FrameLayout.LayoutParams. The top margin grows with each call, so two
     * calls of 10 move the view 20.
     */
    protected static void offsetView(View view, int i) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) view.getLayoutParams();
        layoutParams.topMargin += i;
        layoutParams.leftMargin += 0;
        view.setLayoutParams(layoutParams);
    }

    /**
     * Returns an unstarted set, and the caller starts it.
     */
    protected static Animator playTogether(Animator... animatorArr) {
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.playTogether(animatorArr);
        return animatorSet;
    }

    /**
     * Each value is truncated toward zero, so 2.7 gives 2 and -2.7 gives -2. i is the duration in
     * ms.
     */
    protected final Animator animateOffsetX(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int i, Interpolator interpolator, float... fArr) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setDuration((long) i).setInterpolator(interpolator);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setOffsetX(((Float) valueAnimator.getAnimatedValue()).intValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return ofFloat;
    }

    /**
     * Truncates like animateOffsetX. i is the duration in ms.
     */
    protected final Animator animateOffsetY(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int i, Interpolator interpolator, float... fArr) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setDuration((long) i).setInterpolator(interpolator);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setOffsetY((int) ((Float) valueAnimator.getAnimatedValue()).floatValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return ofFloat;
    }

    /**
     * Fixed at 400 ms. The same value goes to both axes, so scaling stays uniform.
     */
    protected final Animator animateScale(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, Interpolator interpolator, float... fArr) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setDuration(400).setInterpolator(interpolator);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.scaleX = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                imageLayer.scaleY = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                multiLayerImageView.notifyUpdate();
            }
        });
        return ofFloat;
    }

    /**
     * Fixed at 400 ms, and only scaleX changes.
     */
    protected final Animator animateScaleX(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, Interpolator interpolator, float... fArr) {
        ValueAnimator ofFloat = ValueAnimator.ofFloat(fArr);
        ofFloat.setDuration(400).setInterpolator(interpolator);
        ofFloat.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.scaleX = ((Float) valueAnimator.getAnimatedValue()).floatValue();
                multiLayerImageView.notifyUpdate();
            }
        });
        return ofFloat;
    }

    /**
     * Each int in iArr is passed to setAlpha unchanged. i is the duration in ms.
     */
    protected final ValueAnimator animateAlpha(MultiLayerImageView multiLayerImageView, MultiLayerImageView.ImageLayer imageLayer, int i, Interpolator interpolator, int[] iArr) {
        ValueAnimator ofInt = ValueAnimator.ofInt(iArr);
        ofInt.setDuration((long) i).setInterpolator(interpolator);
        ofInt.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public final void onAnimationUpdate(ValueAnimator valueAnimator) {
                imageLayer.setAlpha(((Integer) valueAnimator.getAnimatedValue()).intValue());
                multiLayerImageView.notifyUpdate();
            }
        });
        return ofInt;
    }

    /**
     * Null is ignored. An animator still in its start delay is not running and is not cancelled.
     */
    public static void cancelAnimator(Animator animator) {
        if (animator != null && animator.isRunning()) {
            animator.cancel();
        }
    }
}
