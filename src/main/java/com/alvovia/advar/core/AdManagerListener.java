/*
 * Notified with the new AdDataProvider when the ad manager changes.
 */
package com.alvovia.advar.core;

public interface AdManagerListener {
    void onManagerChanged(AdDataProvider adManager);
}
