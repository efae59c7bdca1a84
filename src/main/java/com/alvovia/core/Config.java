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
     * @return version
     */
    String getVersion();
}
