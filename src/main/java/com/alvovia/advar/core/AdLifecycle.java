package com.alvovia.advar.core;

/**
 * Start, stop, reset and state queries for one ad unit.
 */
public interface AdLifecycle {

    void start();
    void stop();

    boolean isLoaded();
    boolean isShowing();
    void reset();

}
