/*
 * Reports how one ad attempt for a placement ended. setAttemptVendor opens an attempt with the
 * network being tried, and logClose ends it. logClose sends stat events through the StatsServer:
 * an attempt, a fail when the closing network differs from the attempted one, a close, and extra
 * breakdowns for SITE and SELF_GAME. When online it also dispatches a closeAd request to the ad
 * server, then clears the attempt. The online check, the stats and the request each catch their
 * own exceptions, so one failing step leaves the others to run.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.request.RequestRunner;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.logging.LogDispatcher;

public class AdVarStatLogger implements StatLogger {

    /**
     * Placement name written into the closeAd request path.
     */
    private String placementId;
    private RequestRunner httpClient;
    private NetworkInfoProvider serverSource;
    private StatsServer statsReporter;
    /**
     * Network of the open attempt; null when none is open.
     */
    private AdNetwork attemptVendor;
    AppInfoProvider settings;

    public AdVarStatLogger(String placementId, RequestRunner httpClient,
                           NetworkInfoProvider serverSource, StatsServer statsReporter,
                           AppInfoProvider settings) {
        this.placementId = placementId;
        this.httpClient = httpClient;
        this.serverSource = serverSource;
        this.statsReporter = statsReporter;
        this.attemptVendor = null;
        this.settings = settings;
    }

    @Override
    public AdNetwork getAttemptVendor() {
        return attemptVendor;
    }

    @Override
    public void setAttemptVendor(AdNetwork attemptVendor) {
        // A null argument is ignored, so this cannot clear an open attempt.
        if (attemptVendor != null) {
            // a still open attempt is reported as closed before the new one starts
            if (this.attemptVendor != null) {
                // The old attempt closes as SITE with p1 wnc and p2 wnc_ plus the old network's
                // value; logClose then nulls the field before it is replaced.
                logClose(AdNetwork.SITE, "wnc", "wnc_" + this.attemptVendor.getValue());
            }
            this.attemptVendor = attemptVendor;
        }
    }

    private String attemptVendorName() {
        // Substitutes the text null so stat values and the URL still get a value with no open
        // attempt.
        return attemptVendor != null ? attemptVendor.getValue() : "null";
    }

    @Override
    public void logClose(AdNetwork vendorId, String p1, String p2) {
        // A null vendor makes the whole call a no-op and leaves the attempt open.
        if (vendorId != null) {
            // Stays false if the check throws, which skips the online events and the request.
            boolean online = false;
            try {
                online = serverSource.isOnline();
            } catch (Exception e) {
                LogDispatcher.getInstance().logWarning(
                        "AdVarStatLogger ex in closed cannot check isOnline" +
                                " vendorId:" + vendorId + " attemptVendor:" + attemptVendor + " param1:" + p1 + " param2:" + p2 +
                                " e:" + e);
            }

            if (statsReporter != null) {
                try {
                    logEvent("attempt", attemptVendorName(), online);
                    // Enum identity compare; closing with no open attempt also logs a fail, since
                    // null never equals vendorId.
                    if (vendorId != attemptVendor) {
                        logEvent("fail", attemptVendorName(), online);
                    }
                    logEvent("close", vendorId.getValue(), online);
                    // For SITE, p1 is the reason: it goes under why, and the attempted network
                    // under who.
                    if (vendorId == AdNetwork.SITE) {
                        logStat("AdVarStat_site", p1, attemptVendorName(), online);
                        statsReporter.sendEvent("AdVarStat_site_cmn", "why", p1);
                        statsReporter.sendEvent("AdVarStat_site_cmn", "who", attemptVendorName());
                        statsReporter.sendEvent("AdVarStat_site_cmn_" + p1, "who", attemptVendorName());
                        if (online) {
                            statsReporter.sendEvent("AdVarStat_site_cmn_online", "why", p1);
                            statsReporter.sendEvent("AdVarStat_site_cmn_online", "who", attemptVendorName());
                            statsReporter.sendEvent("AdVarStat_site_cmn_" + p1 + "_online", "who", attemptVendorName());
                        }
                    }
                    // For SELF_GAME, p1 is filed under whom.
                    if (vendorId == AdNetwork.SELF_GAME) {
                        statsReporter.sendEvent("AdVarStat_promo_cmn", "whom", p1);
                        if (online) {
                            statsReporter.sendEvent("AdVarStat_promo_cmn_online", "whom", p1);
                        }
                    }
                } catch (Exception e) {
                    LogDispatcher.getInstance().logWarning(
                            "AdVarStatLogger ex in closed !statAdVarStat" +
                                    " vendorId:" + vendorId + " attemptVendor:" + attemptVendor + " param1:" + p1 + " param2:" + p2 +
                                    " e:" + e);
                }
            }

            if (online) {
                try {
                    StringBuilder postfix = new StringBuilder();
                    // Builds closeAd/<placement>?vendorId=<closing>&ivendorId=<attempted or null>,
                    // adding p1 and p2 only when they are non-null.
                    postfix.append("closeAd/").append(placementId);
                    postfix.append("?vendorId=").append(vendorId.getValue());
                    postfix.append("&ivendorId=").append(attemptVendorName());
                    postfix.append(p1 != null ? "&p1=" + p1 : "");
                    postfix.append(p2 != null ? "&p2=" + p2 : "");
                    httpClient.dispatch(UrlBuilder.buildUrl(settings.getAdServerUrl(),
                            postfix.toString(), serverSource.getAdVarStatServerInfo(),
                            null), null);
                } catch (Exception e) {
                    LogDispatcher.getInstance().logWarning(
                            "AdVarStatLogger ex in closed !sendClose" +
                                    " vendorId:" + vendorId + " attemptVendor:" + attemptVendor + " param1:" + p1 + " param2:" + p2 +
                                    " e:" + e);
                }
            }

            // Cleared even when sending failed or was skipped, so the next attempt starts fresh.
            this.attemptVendor = null;
        }
    }

    /**
     * Files an event under AdVarStat with the event name as key and the network name as value.
     */
    private void logEvent(String eventName, String key, boolean online) {
        logStat("AdVarStat", eventName, key, online);
    }

    /**
     * Sends each pair as key to value and mirrored under a _by_vendor name, and both again under
     * _online names when online. Example: logEvent("close", v, true) sends AdVarStat close→v,
     * AdVarStat_by_vendor v→close, AdVarStat_online close→v and AdVarStat_online_by_vendor
     * v→close.
     */
    private void logStat(String eventName, String key, String value, boolean online) {
        try {
            statsReporter.sendEvent(eventName, key, value);
            statsReporter.sendEvent(eventName + "_by_vendor", value, key);

            if (online) {
                statsReporter.sendEvent(eventName + "_online", key, value);
                statsReporter.sendEvent(eventName + "_online_by_vendor", value, key);
            }
        } catch(Exception e) {
            LogDispatcher.getInstance().logWarning(
                    "AdVarStatLogger ex in statAdVarStat" +
                            " eventName: " + eventName + " key:" + key + " value:" + value + " e:" + e);
        }
    }

}
