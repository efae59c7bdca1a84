package com.alvovia.common;

/**
 * Told when the state it shows has changed (e.g. a new server version), so it can refresh.
 */
public interface StateListener {
    void onStateChanged();
}
