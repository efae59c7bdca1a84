/*
 * Reports connectivity and the server used for ad statistics.
 */
package com.alvovia.advar.core;

import com.alvovia.common.storage.ServerInfo;

public interface NetworkInfoProvider {

    boolean isOnline();
    ServerInfo getAdVarStatServerInfo();

}
