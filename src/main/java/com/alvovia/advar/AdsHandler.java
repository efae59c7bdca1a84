package com.alvovia.advar;

/**
 * Answers of the promo dialog: yes applies the offered reward, no or back cancels the promo.
 */
public interface AdsHandler {

    /**
     * @return true if the store page was opened
     */
    boolean applyReward();

    void cancel();
}
