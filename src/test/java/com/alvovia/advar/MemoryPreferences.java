package com.alvovia.advar;

import com.alvovia.core.Preferences;
import com.alvovia.core.PreferencesProvider;

import java.util.HashMap;
import java.util.Map;

/**
 * Preferences kept in memory for the tests; one store per name, shared by every open of that name.
 */
class MemoryPreferences implements Preferences {
    final Map<String, Object> values = new HashMap<>();

    static PreferencesProvider provider() {
        final Map<String, MemoryPreferences> stores = new HashMap<>();
        return name -> stores.computeIfAbsent(name, n -> new MemoryPreferences());
    }

    @Override public boolean commit() { return true; }
    @Override public int getInt(String key, int defValue) { return values.containsKey(key) ? (Integer) values.get(key) : defValue; }
    @Override public Preferences putInt(String key, int value) { values.put(key, value); return this; }
    @Override public String getString(String key, String defValue) { return values.containsKey(key) ? (String) values.get(key) : defValue; }
    @Override public Preferences putString(String key, String value) { values.put(key, value); return this; }
    @Override public Preferences putLong(String key, long value) { values.put(key, value); return this; }
    @Override public long getLong(String key, long defValue) { return values.containsKey(key) ? (Long) values.get(key) : defValue; }
    @Override public boolean getBoolean(String key, boolean defValue) { return values.containsKey(key) ? (Boolean) values.get(key) : defValue; }
    @Override public Preferences putBoolean(String key, boolean value) { values.put(key, value); return this; }
    @Override public boolean contains(String key) { return values.containsKey(key); }
    @Override public Preferences remove(String key) { values.remove(key); return this; }
}
