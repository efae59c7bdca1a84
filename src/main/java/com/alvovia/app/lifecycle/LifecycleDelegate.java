package com.alvovia.app.lifecycle;

/**
 * Receives the hosting activity's lifecycle calls; the game implements it and the activity
 * forwards each of its own callbacks here.
 */
public interface LifecycleDelegate {
    void notifyCreate();

    void notifyStart();

    void notifyRestart();

    void notifyStop();

    void notifyDestroy();

    void notifyPause();

    void notifyResume();
}
