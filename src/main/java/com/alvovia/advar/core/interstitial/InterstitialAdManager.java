package com.alvovia.advar.core.interstitial;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Model.CBError;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizError;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;
import com.alvovia.ads.events.AdEventListener;
import com.alvovia.advar.core.AdDataProvider;
import com.alvovia.advar.core.AdLifecycle;
import com.alvovia.advar.core.AdManagerListener;
import com.alvovia.advar.core.AdRewardCallback;
import com.alvovia.advar.core.AdTypeChecker;
import com.alvovia.advar.core.NameHolder;
import com.alvovia.advar.core.NetworkInfoProvider;
import com.alvovia.advar.core.RewardedVideoManager;
import com.alvovia.advar.core.StatLogger;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdRewardedVideoPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.core.Identity;
import com.alvovia.logging.LogDispatcher;

import java.util.HashSet;
import java.util.Set;

/**
 * Shows the interstitial of one placement through the ad networks' SDKs (Vungle, Chartboost,
 * AdBuddiz), which it also starts with the keys of the ad config. A network that fails is left
 * out and, if the config says so, the next one is tried. Every attempt and close goes to the
 * StatLogger. It also owns the Chartboost delegate and hands the rewarded-video results of
 * Chartboost to the rewarded video manager.
 */
public class InterstitialAdManager implements AdLifecycle, AdManagerListener, AdTypeChecker {

    private PlacementId placement;
    private Activity activity;
    private AdDataProvider adManager;
    private StatLogger statLogger;
    private NetworkInfoProvider networkInfo;
    private AdEventListener eventListener;
    private ResizeMode resizeMode;

    private RewardedVideoManager rewardedVideoManager;

    /**
     * Networks whose SDK was started; only these are shown.
     */
    private Set<AdNetwork> initedTypes;

    /**
     * Networks that failed during the current start.
     */
    private Set<AdNetwork> failedTypes;

    /**
     * The network whose interstitial is on screen; SDK callbacks of any other network are not
     * this manager's.
     */
    private volatile AdNetwork showingType;
    private volatile boolean showing;
    private volatile boolean loaded;
    private boolean destroyed;

    private EventListener vungleListener;
    private ChartboostDelegate chartboostDelegate;
    private AdBuddizDelegate adBuddizDelegate;

    /**
     * Takes the arguments in the order of the other ad managers; the networks' interstitials need
     * no config, store, images or error listener of their own.
     *
     * @param placement     the interstitial placement
     * @param activity      the activity the SDKs show on
     * @param adManager     ad data provider
     * @param config        config
     * @param storeManager  the storeManager
     * @param statLogger    receives every attempt and close
     * @param networkInfo   tells if the device is online
     * @param resourceType  resource type for loaded images
     * @param eventListener hears the stages of each ad
     * @param storeFallback store fallback flag
     * @param errorListener error listener
     * @param resizeMode    ad placement
     */
    public InterstitialAdManager(PlacementId placement, Activity activity, AdDataProvider adManager,
                                 AppInfoProvider config, Identity storeManager, StatLogger statLogger,
                                 NetworkInfoProvider networkInfo, String resourceType,
                                 AdEventListener eventListener, boolean storeFallback,
                                 AdRewardCallback errorListener, ResizeMode resizeMode) {
        this.placement = placement;
        this.activity = activity;
        this.adManager = adManager;
        this.statLogger = statLogger;
        this.networkInfo = networkInfo;
        this.eventListener = eventListener;
        this.resizeMode = resizeMode;
        this.initedTypes = new HashSet<>();
        this.failedTypes = new HashSet<>();
        this.destroyed = false;
        initNetworks();
    }

    public void setRewardedVideoManager(RewardedVideoManager rewardedVideoManager) {
        this.rewardedVideoManager = rewardedVideoManager;
    }

    /**
     * Starts, on the UI thread, the SDK of every allowed network whose key the config holds and
     * whose SDK range holds this device. Networks already started are left as they are.
     */
    private void initNetworks() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initNetwork(AdNetwork.VUNGLE);
                initNetwork(AdNetwork.CHARTBOOST);
                initNetwork(AdNetwork.ADBUDDIZ);
            }
        });
    }

    private void initNetwork(AdNetwork adType) {
        if (destroyed || initedTypes.contains(adType) || !adManager.isAdTypeAllowed(placement, adType)) {
            return;
        }
        AdAppKey key = adManager.getAppKey(adType);
        if (key == null || key.getKey() == null || !adManager.isSdkVersionSupported(key.getMinSdk(), key.getMaxSdk(), true)) {
            return;
        }
        try {
            switch (adType) {
                case VUNGLE:
                    VunglePub.getInstance().init(activity, key.getKey());
                    VunglePub.getInstance().addEventListeners(getVungleListener());
                    break;
                case CHARTBOOST:
                    Chartboost.startWithAppId(activity, key.getKey(), key.getKey2());
                    Chartboost.setDelegate(getChartboostDelegate());
                    Chartboost.onCreate(activity);
                    break;
                case ADBUDDIZ:
                    AdBuddiz.setPublisherKey(key.getKey());
                    AdBuddiz.setDelegate(getAdBuddizDelegate());
                    break;
                default:
                    return;
            }
            initedTypes.add(adType);
        } catch (Throwable t) {
            LogDispatcher.getInstance().logError("InterstitialAdManager cannot init adType:" + adType + " t:" + t, t);
        }
    }

    @Override
    public boolean isTypeAllowed(AdNetwork adType) {
        return adType == AdNetwork.SITE || initedTypes.contains(adType);
    }

    @Override
    public void onManagerChanged(AdDataProvider adManager) {
        // a new config may bring the keys of more networks
        if (this.adManager == adManager) {
            initNetworks();
        }
    }

    /**
     * Shows the placement's interstitial, or logs why none is shown.
     */
    @Override
    public void start() {
        if (destroyed || showing) {
            return;
        }
        loaded = false;
        failedTypes.clear();
        final NameHolder reason = new NameHolder(null);
        final AdPart ad = adManager.selectAd(placement, null, resizeMode, false, 1f, 1f, this, reason);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showAd(ad, reason);
            }
        });
    }

    private void showAd(AdPart ad, NameHolder reason) {
        AdNetwork adType = ad.getAdType();
        statLogger.setAttemptVendor(adType);
        if (adType == AdNetwork.SITE) {
            // no ad: the close says why (e.g. "laf" while ads are off)
            statLogger.logClose(AdNetwork.SITE, reason.getValue(), null);
            return;
        }
        showingType = adType;
        showing = true;
        eventListener.onAdShow();
        try {
            switch (adType) {
                case VUNGLE:
                    AdConfig adConfig = new AdConfig();
                    adConfig.setIncentivized(false);
                    VunglePub.getInstance().playAd(adConfig);
                    break;
                case CHARTBOOST:
                    Chartboost.showInterstitial(getLocation(ad));
                    break;
                case ADBUDDIZ:
                    AdBuddiz.showAd(activity);
                    break;
                default:
                    LogDispatcher.getInstance().logWarning("InterstitialAdManager unsupported interstitial ad:" + ad);
                    onShowFailed(adType);
                    break;
            }
        } catch (Throwable t) {
            LogDispatcher.getInstance().logError("InterstitialAdManager cannot show ad:" + ad + " t:" + t, t);
            onShowFailed(adType);
        }
    }

    /**
     * The Chartboost location is the part's sub type, or the placement code.
     */
    private String getLocation(AdPart ad) {
        return ad.getSubTypeId() != null ? ad.getSubTypeId() : placement.getValue();
    }

    private void onShowFailed(AdNetwork adType) {
        if (showingType != adType) {
            return;
        }
        showing = false;
        showingType = null;
        failedTypes.add(adType);
        AdVarData data = adManager.getVarData();
        if (data != null && data.isLoadAnthrAdIfFail() && failedTypes.size() < adManager.getRetryLimit()) {
            NameHolder reason = new NameHolder(null);
            showAd(adManager.selectAd(placement, failedTypes, resizeMode, true, 1f, 1f, this, reason), reason);
        } else {
            statLogger.logClose(AdNetwork.SITE, "fail", "fail_" + adType.getValue());
            eventListener.onAdError();
        }
    }

    private void onClosed(AdNetwork adType) {
        if (showingType != adType) {
            return;
        }
        showing = false;
        showingType = null;
        statLogger.logClose(adType, null, null);
        eventListener.onAdSuccess();
        eventListener.onAdDismiss();
        load();
    }

    /**
     * Asks the SDK of the ad that would be shown next to cache it, when the config wants
     * interstitials preloaded and the device is online.
     */
    @Override
    public void load() {
        AdVarData data = adManager.getVarData();
        if (destroyed || showing || data == null || !data.isPreloadIntst() || !networkInfo.isOnline()) {
            return;
        }
        final AdPart ad = adManager.selectAd(placement, null, resizeMode, true, 1f, 1f, this, null);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    switch (ad.getAdType()) {
                        case CHARTBOOST:
                            Chartboost.cacheInterstitial(getLocation(ad));
                            break;
                        case ADBUDDIZ:
                            AdBuddiz.cacheAds(activity);
                            break;
                        case VUNGLE:
                            // Vungle caches its next ad by itself
                            break;
                        default:
                            return;
                    }
                    loaded = true;
                    eventListener.onAdReady();
                } catch (Throwable t) {
                    LogDispatcher.getInstance().logError("InterstitialAdManager cannot preload ad:" + ad + " t:" + t, t);
                }
            }
        });
    }

    @Override
    public void stop() {
        showing = false;
        showingType = null;
    }

    @Override
    public boolean isLoaded() {
        return loaded;
    }

    @Override
    public boolean isShowing() {
        return showing;
    }

    @Override
    public void reset() {
        stop();
        loaded = false;
        failedTypes.clear();
        load();
    }

    @Override
    public boolean isAdShowing() {
        return showing;
    }

    @Override
    public boolean handleBackPressed() {
        return initedTypes.contains(AdNetwork.CHARTBOOST) && Chartboost.onBackPressed();
    }

    public void onStart() {
        if (initedTypes.contains(AdNetwork.CHARTBOOST)) {
            Chartboost.onStart(activity);
        }
    }

    public void onResume() {
        if (initedTypes.contains(AdNetwork.CHARTBOOST)) {
            Chartboost.onResume(activity);
        }
        if (initedTypes.contains(AdNetwork.VUNGLE)) {
            VunglePub.getInstance().onResume();
        }
    }

    public void onPause() {
        if (initedTypes.contains(AdNetwork.CHARTBOOST)) {
            Chartboost.onPause(activity);
        }
        if (initedTypes.contains(AdNetwork.VUNGLE)) {
            VunglePub.getInstance().onPause();
        }
    }

    public void onStop() {
        if (initedTypes.contains(AdNetwork.CHARTBOOST)) {
            Chartboost.onStop(activity);
        }
    }

    public void onDestroy() {
        if (initedTypes.contains(AdNetwork.CHARTBOOST)) {
            Chartboost.onDestroy(activity);
        }
        destroyed = true;
        stop();
    }

    private EventListener getVungleListener() {
        if (vungleListener == null) {
            // The rewarded video manager plays through the same SDK; only plays started here are
            // answered.
            vungleListener = new EventListener() {
                @Override
                @Deprecated
                public void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis) {
                }

                @Override
                public void onAdStart() {
                    if (showingType == AdNetwork.VUNGLE) {
                        eventListener.onAdImpression();
                    }
                }

                @Override
                public void onAdEnd(boolean wasSuccessfulView) {
                    onClosed(AdNetwork.VUNGLE);
                }

                @Override
                public void onAdPlayableChanged(boolean isAdPlayable) {
                }

                @Override
                public void onAdUnavailable(String reason) {
                    onShowFailed(AdNetwork.VUNGLE);
                }
            };
        }
        return vungleListener;
    }

    private ChartboostDelegate getChartboostDelegate() {
        if (chartboostDelegate == null) {
            chartboostDelegate = new ChartboostDelegate() {
                @Override
                public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error) {
                    onShowFailed(AdNetwork.CHARTBOOST);
                }

                @Override
                public void didDismissInterstitial(String location) {
                    onClosed(AdNetwork.CHARTBOOST);
                }

                @Override
                public void didCompleteRewardedVideo(String location, int reward) {
                    RewardedVideoManager manager = rewardedVideoManager;
                    if (manager != null) {
                        // the reward is the one of the part that was shown
                        AdRewardedVideoPart shown = manager.getShownAd();
                        if (manager.getCallback() != null && shown != null) {
                            manager.getCallback().onShowResult(manager.getPlacement(), AdNetwork.CHARTBOOST, shown.getReward(), true);
                        }
                        manager.loadDefault();
                    }
                }

                @Override
                public void didFailToLoadRewardedVideo(String location, CBError.CBImpressionError error) {
                    if (rewardedVideoManager != null) {
                        rewardedVideoManager.onLoadFailed(AdNetwork.CHARTBOOST);
                    }
                }
            };
        }
        return chartboostDelegate;
    }

    private AdBuddizDelegate getAdBuddizDelegate() {
        if (adBuddizDelegate == null) {
            adBuddizDelegate = new AdBuddizDelegate() {
                @Override
                public void didShowAd() {
                    if (showingType == AdNetwork.ADBUDDIZ) {
                        eventListener.onAdImpression();
                    }
                }

                @Override
                public void didFailToShowAd(AdBuddizError error) {
                    onShowFailed(AdNetwork.ADBUDDIZ);
                }

                @Override
                public void didHideAd() {
                    onClosed(AdNetwork.ADBUDDIZ);
                }
            };
        }
        return adBuddizDelegate;
    }
}
