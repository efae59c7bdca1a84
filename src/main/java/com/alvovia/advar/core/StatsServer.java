package com.alvovia.advar.core;

import com.alvovia.common.storage.ServerInfo;

/**
 * Receives named stat events as event name, key and value triples.
 */
public interface StatsServer {
    void sendEvent(String eventName, String key, String value);
    void sendEventWithParams(String eventName, String[] keys, String[] values);

    ServerInfo getServerInfo();
}
