package com.alvovia.callback;

/**
 * Resources a game loads when it starts and disposes with it (core.BaseGame's resources).
 */
public interface ConfirmCallback {

    public void load();

    public void dispose();

}
