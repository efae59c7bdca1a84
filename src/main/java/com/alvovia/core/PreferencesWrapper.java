/*
 * Adapts a libGDX Preferences to the app's own Preferences interface, forwarding each call to the
 * wrapped instance and returning itself from every put and remove so calls can chain.
 */
package com.alvovia.core;

public class PreferencesWrapper implements Preferences {

    private com.badlogic.gdx.Preferences preferences;

    public PreferencesWrapper(com.badlogic.gdx.Preferences preferences) {
        this.preferences = preferences;
    }

    @Override
    public boolean commit() {
        // libGDX flush returns nothing, so success is always reported as true.
        preferences.flush();
        return true;
    }

    @Override
    public boolean contains(String key) {
        return preferences.contains(key);
    }

    @Override
    public Preferences remove(String key) {
        preferences.remove(key);
        return this;
    }


    @Override
    public Preferences putInt(String key, int value) {
        // int values map to libGDX's Integer methods; the other types keep their names.
        preferences.putInteger(key, value);
        return this;
    }

    @Override
    public int getInt(String key, int defValue) {
        return preferences.getInteger(key, defValue);
    }

    @Override
    public Preferences putLong(String key, long value) {
        preferences.putLong(key, value);
        return this;
    }

    @Override
    public long getLong(String key, long defValue) {
        return preferences.getLong(key, defValue);
    }

    @Override
    public Preferences putString(String key, String value) {
        preferences.putString(key, value);
        return this;
    }

    @Override
    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    @Override
    public Preferences putBoolean(String key, boolean value) {
        preferences.putBoolean(key, value);
        return this;
    }

    @Override
    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

}
