package com.alvovia.core;

/**
 * creates and opens a preferences storage
 */
public interface PreferencesProvider {

    /**
     * Each call opens storage by name; DefaultPreferencesProvider delegates to AssetFiles.
     */
    Preferences open(String name);
}
