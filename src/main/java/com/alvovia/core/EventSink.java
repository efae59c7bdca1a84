package com.alvovia.core;

/**
 * event telemetry sender
 */
public interface EventSink {

    /**
     * Takes one name and one value, with no parameter name.
     */
    void logEvent(String eventName, String eventValue);
}
