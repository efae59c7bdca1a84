package com.alvovia.advar.core;

import com.alvovia.common.storage.ServerInfo;

/**
 * Receives named stat events as category, value and params triples.
 */
public interface StatsServer {
    void sendEvent(String category, String value, String params);
    void sendEventWithParams(String category, String[] values, String[] params);

    ServerInfo getServerInfo();
}
