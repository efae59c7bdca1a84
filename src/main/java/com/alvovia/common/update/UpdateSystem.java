package com.alvovia.common.update;

/**
 * Lifecycle hooks; BaseUpdateSystem implements only onCreate among them.
 */
public interface UpdateSystem {
    public void onCreate();

    public void onRestart();

    boolean isEnabled();

    public void onStop();

    public void onDestroy();
}
