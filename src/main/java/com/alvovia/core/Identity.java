package com.alvovia.core;

/**
 * Passed to RewardedVideoManager as the player; BaseGame returns null for it.
 */
public interface Identity {

    String getName();

    void setName(String name);

    void clearAll();

    void removeEntry(String key);

}
