package com.alvovia.core;

import java.util.Set;

/**
 * to get the properties(value pair)
 */
public interface Config {

    /**
     * @param key the key
     * @return the value of the config
     */
    String getValue(String key);

    /**
     * @return the set of keys
     */
    Set<String> getKeys();

    /**
     * @return version name: the app id (package name); named apart from libGDX's
     * Application.getVersion(), which an activity implementing this also has
     */
    String getVersionName();
}
