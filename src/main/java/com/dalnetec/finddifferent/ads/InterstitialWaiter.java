/*
 * Counts a fixed number of seconds down by the deltas passed to update(). It starts full, so
 * isTimeToShow() stays false until delay seconds have passed, or is true at once if delay is zero
 * or negative.
 */
package com.dalnetec.finddifferent.ads;

/**
 * Seconds-based countdown; timeLeft is clamped at 0, so isTimeToShow() stays true until reset().
 */
public class InterstitialWaiter {
    float timeLeft;

    float delay;

    public InterstitialWaiter(float delay) {
        this.delay = delay;
        reset();
    }

    public void reset() {
        timeLeft = delay;
    }

    public void update(float delta) {
        if (timeLeft > 0) {
            timeLeft -= delta;
            if (timeLeft < 0){
                timeLeft=0;
            }
        }
    }

    public boolean isTimeToShow(){
        return timeLeft <= 0;
    }

    @Override
    public String toString() {
        return "InterstitialWaiter{" +
                "timeLeft=" + timeLeft +
                '}';
    }
}
