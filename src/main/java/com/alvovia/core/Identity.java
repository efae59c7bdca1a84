package com.alvovia.core;

/**
 * Passed to RewardedVideoManager as the player; BaseGame returns null for it.
 */
public interface Identity {

    /** @return the web address of the app's store page, to share */
    String getShareUrl();

    /** Opens the store page of the app with this store id. */
    void openStore(String storeId);

    /** Opens the app's own store page, where it can be rated. */
    void openDefaultUrl();

    /** Opens a web address. */
    void openUrl(String url);

}
