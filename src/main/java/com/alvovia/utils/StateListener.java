package com.alvovia.utils;

/**
 * Receives the callbacks of a StateMachine.
 */
public interface StateListener {

    /**
     * Called by setState with the state being left, before stateChanged.
     */
    void stateEntered(Enum state);

    /**
     * Called on every update with the current state and the time of that update.
     */
    void stateUpdated(Enum state, float time);

    /**
     * Called by setState with the new state.
     */
    void stateChanged(Enum state);
}
