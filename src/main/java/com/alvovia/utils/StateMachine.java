package com.alvovia.utils;

/**
 * Holds one state of an enum and the time spent in it, and reports to a listener. The
 * constructor sets the initial state without any callback.
 */
public class StateMachine<E extends Enum<E>> {

    private final StateListener listener;
    private E state;
    private float stateTime;

    public StateMachine(StateListener listener, E initial) {
        this.listener = listener;
        this.state = initial;
        this.stateTime = 0;
    }

    /**
     * Adds delta to the state time, then calls stateUpdated.
     */
    public void update(float delta) {
        stateTime += delta;
        listener.stateUpdated(state, delta);
    }

    public void setState(E newState) {
        setState(newState, 0);
    }

    /**
     * Enters the new state with its time starting at carriedTime, then calls stateEntered with
     * the old state and stateChanged with the new one.
     */
    public void setState(E newState, float carriedTime) {
        E oldState = state;
        state = newState;
        stateTime = carriedTime;
        listener.stateEntered(oldState);
        listener.stateChanged(newState);
    }

    public E getState() {
        return state;
    }

    public float getStateTime() {
        return stateTime;
    }
}
