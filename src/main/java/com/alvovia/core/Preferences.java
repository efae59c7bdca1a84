package com.alvovia.core;

/**
 * persistence storage file
 */
public interface Preferences {

    /**
     * Saves data to the preferences file.
     *
     * @return successful
     */
    boolean commit();

    /**
     * @param key      the key
     * @param defValue the default value
     * @return stored value or defValue if not found
     */
    int getInt(String key, int defValue);

    /**
     * @param key   the key
     * @param value the value
     * @return this preferences for command chaining
     */
    Preferences putInt(String key, int value);

    /**
     * @param key      the key
     * @param defValue the default value
     * @return stored value or defValue if not found
     */
    String getString(String key, String defValue);

    /**
     * @param key   the key
     * @param value the value
     * @return this preferences for command chaining
     */
    Preferences putString(String key, String value);

    /**
     * @param key   the key
     * @param value the value
     * @return this preferences for command chaining
     */
    Preferences putLong(String key, long value);

    /**
     * @param key      the key
     * @param defValue the default value
     * @return stored value or defValue if not found
     */
    long getLong(String key, long defValue);

    /**
     * @param key      the key
     * @param defValue the default value
     * @return stored value or defValue if not found
     */
    boolean getBoolean(String key, boolean defValue);

    /**
     * @param key   the key
     * @param value the value
     * @return this preferences for command chaining
     */
    Preferences putBoolean(String key, boolean value);

    /**
     * Returns true if the specified key exists in the preferences.
     */
    boolean contains(String key);

    /**
     * @param key the key
     * @return this preferences for command chaining
     */
    Preferences remove(String key);
}
