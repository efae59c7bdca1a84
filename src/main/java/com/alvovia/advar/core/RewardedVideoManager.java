/*
 * Plays a rewarded video from the network named by each ad part handed to onAdReady, and reports
 * the watch result through the base class's callback. All work is posted to the activity's UI
 * thread, where the part's network picks one of three branches: Vungle plays through the shared
 * VunglePub with a listener, Chartboost shows or caches by placement name, and AdBuddiz shows or
 * fetches with a delegate; any other value counts as a load failure. When the base class's
 * preloading flag is set, each branch only prepares the ad and stores a Runnable through
 * setPreloadAction that shows it later; otherwise it shows at once. The Vungle listener and
 * AdBuddiz delegate are created on first use, kept in fields, and after a finished video report
 * through callback.onShowResult and then call loadDefault.
 */
package com.alvovia.advar.core;

import android.app.Activity;

import com.chartboost.sdk.Chartboost;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoDelegate;
import com.purplebrain.adbuddiz.sdk.AdBuddizRewardedVideoError;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.ads.storage.v2.AdRewardedVideoPart;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.logging.LogDispatcher;
import com.vungle.publisher.AdConfig;
import com.vungle.publisher.EventListener;
import com.vungle.publisher.VunglePub;

/**
 * Shows rewarded videos from Vungle, Chartboost and AdBuddiz on the Android UI thread.
 */
public class RewardedVideoManager extends BaseRewardedVideoManager {

    /**
     * Set true just before an AdBuddiz video is shown, at once or from the preload action, and
     * false when one is only fetched for later.
     */
    protected boolean adBuddizShown = false;
    /**
     * Activity whose UI thread runs every SDK call here and into which AdBuddiz shows its video.
     */
    private Activity activity;
    /**
     * Null until the first Vungle ad; kept so the listener is added to VunglePub only once.
     */
    private EventListener vungleListener;
    /**
     * Becomes true when the AdBuddiz delegate is registered; nothing in this class sets it back to
     * false.
     */
    private boolean adBuddizDelegateSet = false;
    /**
     * Created on the first AdBuddiz ad and passed to setDelegate that one time.
     */
    private AdBuddizRewardedVideoDelegate adBuddizDelegate;

    /**
     * Everything but the activity goes to the base class; the activity is kept only for UI-thread
     * posting and AdBuddiz calls.
     */
    public RewardedVideoManager(Activity activity, PlacementId placementId, AdDataProvider adDataProvider, com.alvovia.core.Identity player
            , AppInfoProvider appInfoProvider
            , AdTypeChecker adTypeChecker
            , AdShowCallback callback) {

        super(placementId, adDataProvider, player, appInfoProvider, adTypeChecker, callback);
        this.activity = activity;
    }


    /**
     * Returns at once when the base class's disabled flag is set, so neither a load failure nor a
     * show result is reported for that part; otherwise the whole choice runs later on the UI
     * thread.
     */
    @Override
    protected void onAdReady(final AdRewardedVideoPart rewardedVideoPart) {
        if (disabled) {
            return;
        }

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Read once and captured as final, so the listener and delegate built below
                    // report the network that led into their own branch.
                    final AdNetwork adType = rewardedVideoPart.getAdType();
                    // A missing network is logged and dropped without any callback; a network that is
                    // not started counts as a load failure, so the next one is tried.
                    if (adType == null) {
                        LogDispatcher.getInstance().logWarning("RewardedVideoManagerAndroidNative cannot addRewardedVideoAd null rewardedVideoPart:" + rewardedVideoPart);
                    } else if (!isTypeAllowed(adType)) {
                        LogDispatcher.getInstance().logWarning("RewardedVideoManagerAndroidNative !isInited(adType) in addRewardedVideoAd adType:"
                                + adType + " rewardedVideoPart:" + rewardedVideoPart);
                        onLoadFailed(adType);
                    } else {
                        switch (adType) {
                            case VUNGLE:
                                final VunglePub vunglePub = VunglePub.getInstance();
                                // Built and registered only once; the reward it reports is read
                                // from the ad shown at that time.
                                if (vungleListener == null) {
                                    vungleListener = new EventListener() {
                                        @Override
                                        @Deprecated
                                        public void onVideoView(boolean b, int i, int i1) {
                                            // deprecated
                                        }

                                        @Override
                                        public void onAdStart() {

                                        }

                                        @Override
                                        public void onAdEnd(boolean b) {
                                            // Reports whether the video was watched, but only
                                            // while this type is enabled; enableAdType runs right
                                            // before each playAd.
                                            if (isAdTypeEnabled(adType)) {
                                                // resetAdType runs before the callback, undoing the
                                                // enableAdType made just before playAd.
                                                resetAdType(adType);
                                                if (callback != null) {
                                                    callback.onShowResult(placement, adType, shownAd.getReward(), b);
                                                }
                                            }
                                            // Outside the enabled check, so loadDefault runs after
                                            // every end event, even one from a play this manager
                                            // did not enable.
                                            loadDefault();
                                        }

                                        @Override
                                        public void onAdPlayableChanged(boolean b) {

                                        }

                                        @Override
                                        public void onAdUnavailable(String s) {
                                            // Only a play of this manager is its load failure; the
                                            // interstitials play through the same SDK.
                                            if (isAdTypeEnabled(adType)) {
                                                resetAdType(adType);
                                                // Passes AdNetwork.VUNGLE rather than the captured
                                                // type; in this branch the two are the same.
                                                onLoadFailed(AdNetwork.VUNGLE);
                                            }
                                        }
                                    };

                                    // Registered inside the null check, so repeated Vungle ads do
                                    // not stack listeners.
                                    vunglePub.addEventListeners(vungleListener);
                                }
                                // A fresh config for each ad; the preload Runnable captures this
                                // same object, so a deferred play uses these settings.
                                final AdConfig config = new AdConfig();
                                config.setIncentivized(true); // Do reward user after video watched
                                config.setSoundEnabled(false); // Turn off sound

                                // Without preloading, enableAdType directly precedes playAd so the
                                // listener's isAdTypeEnabled checks pass for this play; with
                                // preloading nothing is fetched now and both steps move into the
                                // stored action.
                                if (!preloading) {
                                    enableAdType(adType);
                                    vunglePub.playAd(config);
                                } else {
                                    setPreloadAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            enableAdType(adType);
                                            vunglePub.playAd(config);
                                        }
                                    });
                                }
                                break;
                            case CHARTBOOST:
                                if (!preloading) {
                                    // Chartboost is addressed only by placement.getValue(); this
                                    // class sets no Chartboost listener.
                                    Chartboost.showRewardedVideo(placement.getValue());
                                } else {
                                    // Caching starts now; the stored action checks
                                    // hasRewardedVideo when it runs and reports a Chartboost load
                                    // failure if nothing is cached yet, instead of calling show.
                                    Chartboost.cacheRewardedVideo(placement.getValue());
                                    setPreloadAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (Chartboost.hasRewardedVideo(placement.getValue())) {
                                                Chartboost.showRewardedVideo(placement.getValue());
                                            } else {
                                                onLoadFailed(AdNetwork.CHARTBOOST);
                                            }
                                        }
                                    });
                                }
                                break;
                            case ADBUDDIZ:
                                // Like the Vungle listener, created once; the reward is read from
                                // the ad shown at that time.
                                if (adBuddizDelegate == null) {
                                    adBuddizDelegate = new AdBuddizRewardedVideoDelegate() {

                                        @Override
                                        public void didFetch() {

                                        }

                                        @Override
                                        public void didFail(AdBuddizRewardedVideoError adBuddizRewardedVideoError) {
                                            // A failure leads only to onLoadFailed; no show result
                                            // is reported and loadDefault is not called.
                                            onLoadFailed(AdNetwork.ADBUDDIZ);
                                        }

                                        @Override
                                        public void didComplete() {
                                            // Completed and not completed both report the current
                                            // shownAd reward and differ only in the watched flag,
                                            // true here and false below.
                                            if (callback != null) {
                                                callback.onShowResult(placement, adType, shownAd.getReward(), true);
                                            }
                                            loadDefault();
                                        }

                                        @Override
                                        public void didNotComplete() {
                                            if (callback != null) {
                                                callback.onShowResult(placement, adType, shownAd.getReward(), false);
                                            }
                                            loadDefault();
                                        }


                                    };

                                    // Registered once, together with the flag, so later AdBuddiz
                                    // ads reuse this delegate.
                                    AdBuddiz.RewardedVideo.setDelegate(adBuddizDelegate);
                                    adBuddizDelegateSet = true;
                                }

                                if (!preloading) {
                                    adBuddizShown = true;
                                    AdBuddiz.RewardedVideo.show(activity);
                                } else {
                                    // When preloading, the video is fetched now with adBuddizShown
                                    // false, and the stored action sets it to true right before
                                    // show.
                                    adBuddizShown = false;
                                    AdBuddiz.RewardedVideo.fetch(activity);
                                    setPreloadAction(new Runnable() {
                                        @Override
                                        public void run() {
                                            adBuddizShown = true;
                                            AdBuddiz.RewardedVideo.show(activity);
                                        }
                                    });
                                }
                                break;
                            // Handled like a type that is not allowed: logged, then counted as a
                            // load failure.
                            default:
                                LogDispatcher.getInstance().logWarning("RewardedVideoManagerAndroidNative cannot addRewardedVideoAd unknown rewardedVideoPart:" + rewardedVideoPart);
                                onLoadFailed(adType);
                                break;
                        }
                    }
                } catch (Throwable e) {
                    // Any Throwable from the calls above is only logged; no load failure or show
                    // result is reported for this part.
                    LogDispatcher.getInstance().logWarning("RewardedVideoManagerAndroidNative cannot addRewardedVideoAd rewardedVideoPart:" + rewardedVideoPart + " e:" + e);
                }
            }
        });
    }

}
