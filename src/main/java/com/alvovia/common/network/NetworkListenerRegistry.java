package com.alvovia.common.network;

/**
 * Registers and unregisters listeners for network type changes.
 */
public interface NetworkListenerRegistry {
    void addListener(NetworkTypeListener callback);
    void removeListener(NetworkTypeListener callback);
}
