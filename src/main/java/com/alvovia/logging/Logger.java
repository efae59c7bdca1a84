/*
 * Log sink contract: tagged debug, warning, error and info calls, plus a default tag.
 */
package com.alvovia.logging;

public interface Logger {
    void logDebug(String tag, String message);
    void logWarning(String tag, String message);
    void logError(String tag, String message, Throwable e);
    void logInfo(String tag, String message);
    String getTag();
}
