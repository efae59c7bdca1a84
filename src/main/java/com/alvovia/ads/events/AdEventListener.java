package com.alvovia.ads.events;

/**
 * Receives the stages of one ad: ready, shown, impression, click, success or error, and dismiss.
 */
public interface AdEventListener {
    void onAdShow();
    void onAdSuccess();
    void onAdError();
    void onAdReady();
    void onAdDismiss();
    void onAdClick();
    void onAdImpression();
}
