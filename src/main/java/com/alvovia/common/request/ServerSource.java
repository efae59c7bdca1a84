package com.alvovia.common.request;

import com.alvovia.common.storage.ServerInfo;

import java.util.List;

/**
 * ServerSelector iterates this list directly, so it must not be null.
 */
public interface ServerSource<T extends ServerInfo> {
    List<T> getServers();
}
