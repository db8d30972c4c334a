package ads.placement;

import android.view.animation.Interpolator;

/**
 * Cubic ease-in-out: starts and ends slowly, fastest at the middle.
 */
public final class EaseInterpolator implements Interpolator {

    @Override
    public float getInterpolation(float t) {
        if (t < 0.5f) {
            return 4 * t * t * t;
        }
        float u = 2 - 2 * t;
        return 1 - u * u * u / 2;
    }
}
