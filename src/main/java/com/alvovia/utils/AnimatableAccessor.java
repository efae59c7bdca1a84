/*
 * Bridges Animatable to the tween engine: the ALPHA type reads and writes one value, the alpha,
 * while other types return -1 and set nothing.
 */
package com.alvovia.utils;

import aurelienribon.tweenengine.TweenAccessor;

/**
 * Tween engine accessor of Animatable: one tween type, ALPHA.
 */
public class AnimatableAccessor implements TweenAccessor<Animatable> {

    public static final int ALPHA = 1;

    @Override
    public int getValues(Animatable target, int tweenType, float[] returnValues) {
        if (tweenType == ALPHA) {
            returnValues[0] = target.getAlpha();
            // One value was written, so returnValues needs at least one slot.
            return 1;
        }
        return -1;
    }

    @Override
    public void setValues(Animatable target, int tweenType, float[] newValues) {
        if (tweenType == ALPHA) {
            target.setAlpha(newValues[0]);
        }
    }
}
