package com.alvovia.advar.core;

/**
 * Start, stop, reset and state queries for one ad unit.
 */
public interface AdLifecycle {

    void start();
    void stop();

    /**
     * Prepares the next ad ahead of start.
     */
    void load();

    boolean isLoaded();
    boolean isShowing();
    void reset();

    /**
     * True while an ad covers the game, so the game's dialogs ignore Back.
     */
    boolean isAdShowing();

    /**
     * Gives Back to the ad first; true when the ad took it.
     */
    boolean handleBackPressed();

}
