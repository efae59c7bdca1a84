/*
 * Contract for the central ad source. It hands out per-network app keys, per-placement ad blocks
 * and the ad picked for a placement, along with config flags, limits, servers and shared services.
 * Through its parent interfaces it also takes network-type callbacks and answers a readiness
 * check.
 */
package com.alvovia.advar.core;

import com.alvovia.coins.RewardManager;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.network.NetworkTypeCallback;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.ServerSelector;

import java.util.Set;

/**
 * Source of ad configuration and ad selection for placements. selectAd gives a SITE part when
 * there is no ad; callers pass skipTypes to exclude networks that failed.
 */
public interface AdDataProvider extends NetworkTypeCallback, ReadinessCheck {

    AdAppKey getAppKey(AdNetwork adType);
    AdBlock getAdBlock(PlacementId placementId);

    /**
     * mode, forcedFull, min and max shape the pick; BaseRewardedVideoManager passes SKIP, true, 1
     * and 1 with a null checker and reason.
     */
    AdPart selectAd(PlacementId placementId,
                        Set<AdNetwork> skipTypes,
                        ResizeMode mode,
                        boolean forcedFull, float min, float max,
                        AdTypeChecker adTypeChecker,
                        NameHolder reason);


    /**
     * In AdManager a bound of zero or less is unset, and always is returned unchanged only when
     * the SDK version reads zero or less and a bound is set.
     */
    boolean isSdkVersionSupported(int from, int to, boolean always);
    /**
     * AdManager ignores placementId and only checks its static allow-list.
     */
    boolean isAdTypeAllowed(PlacementId placementId, AdNetwork adType);
    boolean isPlacementCapped(PlacementId placementId);

    /**
     * With reload set, AdManager calls reload() after the ID lookup ends, whether it succeeded or
     * not.
     */
    void defineAdvertiseId(boolean reload);
    boolean isAdvertiseIdInited();

    RequestDispatcher getRequestDispatcher();


    PermissionProvider getPermissionProvider();

    RewardManager getCoinWallet();

    AdVarData getVarData();
    void reload();

    boolean isActive();
    boolean isReady();
    boolean isLoadingAllowed();

    int getRetryLimit();
    int getMaxPreloads();
    ServerSelector getServerSelector();

    String getServerUrl();
    boolean isDebugMode();
    boolean isRewardedEnabled();
    boolean isTestMode();
}
