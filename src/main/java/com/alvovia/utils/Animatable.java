package com.alvovia.utils;

/**
 * Something the tween engine can fade through AnimatableAccessor.
 */
public interface Animatable {

    float getAlpha();

    void setAlpha(float alpha);
}
