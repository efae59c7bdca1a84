/*
 * Bundles the host app's services for the ad code, adding duration formatting and a block check.
 */
package com.alvovia.advar.core;

import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.core.Config;

public interface AdHost extends AdAllowanceChecker, StatsServer, AdVarDataProvider, Config, NetworkMonitor {
    String formatDuration(long duration);
    boolean isBlocked(String dataString);
    boolean isRewardedEnabled();
}
