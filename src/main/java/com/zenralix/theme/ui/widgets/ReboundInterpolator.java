package com.zenralix.theme.ui.widgets;

import android.view.animation.Interpolator;

/**
 * A damped spring: passes the end (about 16% over), swings back a little under it and settles
 * at 1.
 */
public final class ReboundInterpolator implements Interpolator {

    private ReboundInterpolator() {
    }

    public static ReboundInterpolator create() {
        return new ReboundInterpolator();
    }

    @Override
    public float getInterpolation(float t) {
        return (float) (1 - Math.exp(-5 * t) * Math.cos(2.5 * Math.PI * t));
    }
}
