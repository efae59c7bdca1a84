package com.alvovia.core;

/**
 * event telemetry sender with additional parameter
 */
public interface ParamEventSink {

    /**
     * Takes three strings per event, one more than EventSink.
     */
    void logEventWithParams(String eventName, String key, String value);
}
