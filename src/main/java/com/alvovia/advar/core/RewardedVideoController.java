/*
 * Minimal rewarded-video contract: one-time init, the reward amount and close handling.
 */
package com.alvovia.advar.core;

public interface RewardedVideoController {

    void init();

    int getReward();

    void onAdClosed();
}
