/*
 * Drives one rewarded-video placement. It picks ads from the AdDataProvider, either as a preload
 * kept in preloadedAd or for an immediate show in shownAd, and hands any pick that is not SITE to
 * the subclass through onAdReady. A subclass registers a Preloader once its network has an ad
 * ready; on close that preloader is promoted and run, otherwise a new ad is loaded. Each load
 * failure adds its network to failedTypes so the retry skips it, and the fourth failure in a row
 * stops loading and resets the count. Per-network flags have three states: enabled, disabled or
 * unset.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdRewardedVideoPart;
import com.alvovia.core.Identity;
import com.alvovia.logging.LogDispatcher;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public abstract class BaseRewardedVideoManager implements RewardedVideoController {

    /**
     * Set by a subclass through setPreloader; while it is non-null, a close runs it instead of
     * loading again.
     */
    protected Preloader preloader;
    /**
     * Consecutive load failures; reset on close and after giving up.
     */
    protected int failCount = 0;
    /**
     * True from the start of a preload until it is promoted, dropped or given up, or until
     * loadAndShow replaces it; onLoadFailed retries the same way based on it.
     */
    protected boolean preloading = false;
    /**
     * Makes init call loadDefault once only.
     */
    protected boolean pendingInit = false;
    /**
     * Start time of the last preload, read by onAdClosed's 10 second window.
     */
    protected long lastLoadTime;
    protected PlacementId placement;
    protected AdDataProvider adProvider;
    protected Identity storeManager;
    protected AppInfoProvider appInfo;
    protected AdTypeChecker adFilter;
    protected AdShowCallback callback;
    protected Random random;
    /**
     * Networks that failed since the last close; the same set object is passed to selectAd as the
     * skip set on retries.
     */
    protected Set<AdNetwork> failedTypes;
    private Map<AdNetwork, Boolean> adTypeEnabled;
    /**
     * When true, every loading entry point returns without doing anything.
     */
    protected boolean disabled;
    protected AdRewardedVideoPart preloadedAd;
    protected AdRewardedVideoPart shownAd;

    public BaseRewardedVideoManager(PlacementId placement, AdDataProvider adProvider,
                                    Identity storeManager, AppInfoProvider appInfo, AdTypeChecker adFilter,
                                    AdShowCallback callback) {
        this.placement = placement;
        this.adProvider = adProvider;
        this.storeManager = storeManager;
        this.appInfo = appInfo;
        this.adFilter = adFilter;
        this.callback = callback;
        random = new Random(System.currentTimeMillis());
        failedTypes = new HashSet<>();
        adTypeEnabled = new HashMap<>();
        disabled = false;
        pendingInit = true;
    }

    public void disableAdType(AdNetwork adType) {
        adTypeEnabled.put(adType, false);
    }

    public void enableAdType(AdNetwork adType) {
        adTypeEnabled.put(adType, true);
    }

    public void resetAdType(AdNetwork adType) {
        adTypeEnabled.remove(adType);
    }

    public boolean isAdTypeEnabled(AdNetwork adType) {
        // A missing key is unset, so both this and isAdTypeDisabled return false for it.
        return adTypeEnabled.containsKey(adType) ? adTypeEnabled.get(adType) : false;
    }

    public boolean isAdTypeDisabled(AdNetwork adType) {
        return adTypeEnabled.containsKey(adType) ? !adTypeEnabled.get(adType) : false;
    }

    @Override
    public int getReward() {
        return resolveReward(-1);
    }

    /**
     * Prefers the preloaded ad's reward, then the shown ad's, then a fresh pick from the provider.
     * defaultReward comes back only when none of these is a rewarded-video part; getReward passes
     * -1 for that case.
     */
    public int resolveReward(int defaultReward) {
        int amount = defaultReward;

        if (preloadedAd != null) {
            amount = preloadedAd.getReward();
        } else if (shownAd != null) {
            amount = shownAd.getReward();
        } else {
            // With nothing preloaded or shown, each call makes a fresh provider pick with no skip
            // set.
            AdPart ad = adProvider.selectAd(placement, null, ResizeMode.SKIP, true, 1f, 1f, null, null);
            // A null pick or another part type leaves defaultReward in place.
            if (ad != null && ad instanceof AdRewardedVideoPart) {
                amount = ((AdRewardedVideoPart) ad).getReward();
            }
        }

        return amount;
    }

    public boolean isTypeAllowed(AdNetwork adType) {
        return adFilter.isTypeAllowed(adType);
    }

    @Override
    public void init() {
        // Cleared first, so a second init does nothing even if loading fails.
        if (pendingInit) {
            pendingInit = false;
            loadDefault();
        }
    }

    public void loadDefault() {
        preloadIfReady(null);
    }

    protected void preloadIfReady(Set<AdNetwork> except) {
        // Skipped while an ad is already preloaded, so repeat calls don't replace it.
        if (adProvider.isReady() && preloadedAd == null) {
            preload(except);
        }
    }

    @Override
    public void onAdClosed() {
        if (!disabled) {
            try {
                failCount = 0;
                failedTypes.clear();
                // A registered preloader takes precedence; the branches below run only when there
                // is none.
                if (!promotePreloader()) {
                    // a preload started less than 10 seconds ago is dropped instead of loading a new ad
                    boolean closedFast = System.currentTimeMillis() - lastLoadTime < 10000;
                    if (preloading && closedFast) {
                        preloadedAd = null;
                        preloading = false;
                    } else {
                        loadAndShow(null);
                    }
                }
            } catch (Exception e) {
                LogDispatcher.getInstance().logError(
                        "ARewardedVideoManager: callRewardedVideo cannot call interstitial e:" + e, e);
            }
        }
    }

    protected boolean promotePreloader() {
        if (preloader != null) {
            // The preloaded ad becomes the shown one before the preloader runs.
            shownAd = preloadedAd;
            preloadedAd = null;
            preloading = false;

            // When the placement is capped the preloader is dropped without running, but true
            // still stops onAdClosed from loading.
            if (adProvider.isPlacementCapped(placement)) {
                preloader = null;
                return true;
            } else {
                // execute clears the field before its task, so a preloader the task registers is
                // kept.
                preloader.execute();
                return true;
            }
        }
        return false;
    }

    public AdRewardedVideoPart getShownAd() { return shownAd; }

    protected void preload(Set<AdNetwork> except) {
        if (!disabled) {
            try {
                // Timestamp and flag are set before selection, so they hold even if selection
                // throws.
                lastLoadTime = System.currentTimeMillis();
                preloading = true;
                // Any older preloader is dropped; the subclass must register again for this pick.
                preloader = null;
                AdPart ad = adProvider.selectAd(placement, except, ResizeMode.SKIP,
                        true, 1f, 1f, null, null);
                if (ad != null && ad instanceof AdRewardedVideoPart) {
                    preloadedAd = (AdRewardedVideoPart) ad;
                } else {
                    preloadedAd = null;
                }
                if (preloadedAd == null) {
                    LogDispatcher.getInstance().logWarning(
                            "ARewardedVideoManager preloadedInterstitialAdData==null adPart:" + ad + " where:" + placement + " except:" + except);
                } else {
                    AdNetwork adType = preloadedAd.getAdType();
                    if (adType == null) {
                        LogDispatcher.getInstance().logWarning(
                                "ARewardedVideoManager preloadedInterstitialAdData adType == null :" + preloadedAd);
                    } else {
                        // SITE picks stay in preloadedAd but are not passed to onAdReady.
                        switch (adType) {
                            case SITE:
                                break;
                            default:
                                onAdReady(preloadedAd);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("ARewardedVideoManager: preloadedInterstitialAdData e:" + e, e);
            }
        }
    }

    protected abstract void onAdReady(AdRewardedVideoPart ad);

    /**
     * Shows instead of preloading: any preloaded ad is discarded and the pick becomes shownAd.
     * Unlike preload, exceptions here reach the caller.
     */
    protected void loadAndShow(Set<AdNetwork> except) {
        if (!disabled) {
            // Clears preload state first, so a later failure retries through loadAndShow rather
            // than preload.
            preloadedAd = null;
            preloading = false;
            AdPart ad = adProvider.selectAd(placement, except, ResizeMode.SKIP, true, 1f, 1f, null, null);
            if (ad != null && ad instanceof AdRewardedVideoPart) {
                shownAd = (AdRewardedVideoPart) ad;
            } else {
                shownAd = null;
            }
            if (shownAd == null) {
                LogDispatcher.getInstance().logWarning(
                        "ARewardedVideoManager loadAndShowInterstitial==null adPart:" + ad + " where:" + placement + " except:" + except);
            } else {
                AdNetwork adType = shownAd.getAdType();
                if (adType == null) {
                    LogDispatcher.getInstance().logWarning(
                            "ARewardedVideoManager loadAndShowInterstitial adType==null lastInterstitialAdData:" + shownAd);
                } else {
                    switch (adType) {
                        case SITE:
                            break;
                        default:
                            onAdReady(shownAd);
                            break;
                    }
                }
            }
        }
    }

    public void onLoadFailed(AdNetwork adType) {
        if (!disabled) {
            try {
                // When loading is not allowed the failure is neither counted nor retried.
                if (adProvider.isLoadingAllowed()) {
                    failCount++;
                    failedTypes.add(adType);
                    // after more than 3 failures in a row the loading is given up
                    if (failCount > 3) {
                        preloadedAd = null;
                        preloading = false;
                        failCount = 0;
                        failedTypes.clear();
                    } else if (preloading) {
                        LogDispatcher.getInstance().logWarning("failLoad->preload()");
                        preload(failedTypes);
                    } else {
                        LogDispatcher.getInstance().logWarning("failLoad->loadAndShowInterstitial()");
                        loadAndShow(failedTypes);
                    }
                }
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("error in failLoad adType:" + adType + " e:" + e, e);
            }
        }
    }

    /**
     * Wraps a task so the next close runs it through promotePreloader.
     */
    protected void setPreloadAction(Runnable action) {
        setPreloader(new Preloader(action));
    }

    protected void setPreloader(Preloader preloader) {
        LogDispatcher.getInstance().logWarning("adPreloaded preloader:" + preloader);
        this.preloader = preloader;
    }

    protected class Preloader {
        Runnable task;

        Preloader(Runnable task) {
            this.task = task;
        }

        public void execute() {
            LogDispatcher.getInstance().logWarning("Preloader doTask->(preloader = null)");
            // Cleared before the task runs, so each Preloader runs at most once.
            BaseRewardedVideoManager.this.preloader = null;
            if (task != null) {
                task.run();
            }
        }
    }

    public AdShowCallback getCallback() { return callback; }

    public PlacementId getPlacement() { return placement; }

}
