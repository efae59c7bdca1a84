/*
 * Records feature events and failures as action and value text pairs.
 */
package com.alvovia.advar.core;

public interface AnalyticsSink {
    void logEvent(String feature, String action, String value);
    void logFailure(String feature, String action, String value);
}
