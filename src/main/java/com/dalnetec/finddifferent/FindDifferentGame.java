/*
 * The game's application object does three jobs. In create it picks a screen resolution and scale,
 * sets up resources, metrics, fonts, locale and ad managers, and then shows the splash screen. At
 * run time it fans out ad, reward and network events to listener lists, runs the rate-us prompt
 * from the count of completed games, and turns interstitials off once enough promoted installs
 * have been rewarded. Persistent state lives in GameResources.commonStorage, which is saved after
 * each change. setManagers has to run before create, and create has to run before network
 * listeners are added or dispose is called.
 */
package com.dalnetec.finddifferent;

import com.dalnetec.finddifferent.GameConfig.ExtendedConfig;
import com.dalnetec.finddifferent.GameConfig.GameEvent;
import com.dalnetec.finddifferent.GameConfig.ScreenResolution;
import com.dalnetec.finddifferent.ads.InterstitialWaiter;
import com.dalnetec.finddifferent.ads.Refreshable;
import com.dalnetec.finddifferent.levelpack.storage.GameData;
import com.dalnetec.finddifferent.screens.PromoDialogScreen;
import com.dalnetec.finddifferent.screens.SplashScreen;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.alvovia.ads.events.AdEventListener;
import com.alvovia.advar.BannerManager;
import com.alvovia.app.lifecycle.LifecycleDelegate;
import com.alvovia.advar.DialogCallback;
import com.alvovia.advar.DialogManager;
import com.alvovia.advar.LocaleAware;
import com.alvovia.advar.core.AdDataProvider;
import com.alvovia.advar.core.AdLifecycle;
import com.alvovia.advar.core.AdPartLoader;
import com.alvovia.advar.core.AdRewardCallback;
import com.alvovia.advar.core.AdShowCallback;
import com.alvovia.advar.core.AdStateListener;
import com.alvovia.advar.core.NameHolder;
import com.alvovia.advar.core.RewardedVideoController;
import com.alvovia.coins.RewardCallback;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager;
import com.alvovia.coins.RewardsAppliedListener;
import com.alvovia.common.AdConstants;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.network.NetworkMonitor.NetworkType;
import com.alvovia.common.network.NetworkListenerRegistry;
import com.alvovia.common.network.NetworkTypeCallback;
import com.alvovia.common.network.NetworkTypeListener;
import com.alvovia.core.BaseGame;
import com.alvovia.core.EventSink;
import com.alvovia.core.Identity;
import com.alvovia.core.MessageSink;
import com.alvovia.core.Navigator;
import com.alvovia.core.ParamEventSink;
import com.alvovia.crypto.MovieClip;
import com.alvovia.locale.LocaleManager;
import com.alvovia.locale.LocaleRules;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.logging.Logger;
import com.alvovia.screens.Relayoutable;
import com.alvovia.fonts.FontCache;
import com.alvovia.util.ScreenSize;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Besides running the game, this class is the callback target for the ad, dialog, reward, network,
 * logging and lifecycle interfaces. Most of those callbacks pass straight through to a manager
 * injected by setManagers, or to the host config.
 */
public class FindDifferentGame extends BaseGame implements AdEventListener, AdRewardCallback, AdShowCallback, DialogCallback, RewardsAppliedListener, NetworkTypeListener, Logger, Relayoutable, LifecycleDelegate {
    /**
     * Serves the exit ad on back press and the thanks ad. Only when it is also a DialogManager
     * does createOverlay build the promo overlay.
     */
    private AdPartLoader adProvider;

    /**
     * Holds the last network type forwarded. onNetworkTypeChanged compares against it so that a
     * repeated report of the same type does not reach the listeners again.
     */
    protected NetworkType networkState;
    protected List<NetworkTypeCallback> networkListeners;

    private NetworkListenerRegistry networkRequester;
    private LocaleProvider localeProvider;

    /**
     * Stays null until createOverlay succeeds. onPromoReady and onImageLoaded do nothing to it
     * while it is null.
     */
    private PromoDialogScreen overlayView;

    /**
     * Each listener is refreshed once, when rewarded installs first switch interstitial ads off in
     * onRewardsApplied.
     */
    private List<Refreshable> adsOffListeners;
    private List<RewardCallback> rewardListeners;
    private AdStateListener bannerAds;
    private AdLifecycle interstitialAds;

    private RewardedVideoController rewardedVideoAds;

    /**
     * Each ad event below is passed to every listener in stateListeners. Because that is a
     * HashSet, a listener is called at most once per event, in no set order.
     */
    @Override
    public void onAdShow() {
        for (AdEventListener listener : stateListeners) {
            listener.onAdShow();
        }
    }

    @Override
    public void onAdSuccess() {
        for (AdEventListener listener : stateListeners) {
            listener.onAdSuccess();
        }
    }

    @Override
    public void onAdError(){
        for (AdEventListener listener : stateListeners) {
            listener.onAdError();
        }
    }

    @Override
    public void onAdReady(){
        for (AdEventListener listener : stateListeners) {
            listener.onAdReady();
        }
    }

    @Override
    public void onAdDismiss(){
        for (AdEventListener listener : stateListeners) {
            listener.onAdDismiss();
        }
    }

    @Override
    public void onAdClick(){
        for (AdEventListener listener : stateListeners) {
            listener.onAdClick();
        }
    }

    @Override
    public void onAdImpression(){
        for (AdEventListener listener : stateListeners) {
            listener.onAdImpression();
        }
    }

    /**
     * Runs inside create, after the stage reset and before the screen resolution is chosen.
     * Anything it sets up can therefore affect presetResolution.
     */
    Runnable onReadyCallback;


    private FindDifferentGameConfig host;

    /**
     * The listener lists are created here. The host gets a back reference at once, so it can reach
     * the game before create runs.
     */
    public FindDifferentGame(FindDifferentGameConfig host, Runnable runAfter) {
        super(1/60f, 0.3f, 0.5f);
        this.host = host;
        this.onReadyCallback = runAfter;
        adsOffListeners = new ArrayList<Refreshable>();
        rewardListeners = new ArrayList<RewardCallback>();
        stateListeners = new HashSet<AdEventListener>();
        host.setGame(this);
    }

    /**
     * Marks that the interstitial was missed and has to be retried on start.
     */
    public void setMissedInterstitialOnStart(boolean wasMissedInterstitialOnStart){
        this.wasMissedInterstitialOnStart = wasMissedInterstitialOnStart;
    }

    /**
     * Reads the settings from the host on every call, so later changes on the host side show up
     * here.
     */
    public ExtendedConfig getConfig() {
        return getHost().getSettings();
    }


    private Identity identity;
    /**
     * A set rather than a list, unlike the other listener collections, so duplicates are dropped
     * without a contains check.
     */
    private Set<AdEventListener> stateListeners;

    /**
     * This must run before create, which calls interstitialAds.reset() and rewardedVideoAds.init()
     * without a null check.
     */
    public void setManagers(
            Identity identity,
            EventSink logSink,
            AdLifecycle interstitialAds,
            RewardedVideoController rewardedVideoAds,
            AdStateListener bannerAds,
            AdPartLoader adProvider,
            Navigator dialogs,
            LocaleProvider localeProvider,
            RewardManager coinsManager,
            NetworkListenerRegistry networkRequester) {
        this.identity = identity;
        this.logSink = logSink;
        this.interstitialAds = interstitialAds;
        this.rewardedVideoAds = rewardedVideoAds;
        this.bannerAds = bannerAds;
        this.adProvider = adProvider;
        this.dialogs = dialogs;
        this.localeProvider = localeProvider;
        this.coinsManager = coinsManager;
        this.networkRequester = networkRequester;
    }

    public FindDifferentGameConfig getHost() {
        return host;
    }

    private MessageSink dialogManager;

    public MessageSink getDialogManager() {
        return dialogManager;
    }

    /**
     * Skips a listener that is already present, so a screen that registers twice is still
     * refreshed only once. The reward and network add methods follow the same rule.
     */
    public void addRefreshable(Refreshable listener){
        if(!adsOffListeners.contains(listener)){
            adsOffListeners.add(listener);
        }
    }

    public void removeAdsOffListener(Refreshable listener){
        adsOffListeners.remove(listener);
    }

    public void addRewardListener(RewardCallback listener){
        if(!rewardListeners.contains(listener)){
            rewardListeners.add(listener);
        }
    }

    public void removeRewardListener(RewardCallback listener){
        rewardListeners.remove(listener);
    }

    public Navigator getDialogs() {
        return dialogs;
    }


    /**
     * The cast assumes the host's current version stores a GameData instance. Any other type
     * throws ClassCastException here and in every method that reads the ad-off install counts.
     */
    public GameData getGameData() {
        return (GameData) getHost().getCurrentVersion().getGameData();
    }

    @Override
    public void create() {
        // The log level and the logger are installed first, so messages logged during the rest of
        // create are already filtered and routed through this class.
        Gdx.app.setLogLevel(getConfig().getLogLevel());

        LogDispatcher.getInstance().setLogger(this);
        stage.reset();
        int width = Gdx.graphics.getWidth();
        int height = Gdx.graphics.getHeight();
        ScreenResolution actualScreenResolution = null;
        float scale = 1.0f;

        onReadyCallback.run();

        // A preset resolution and scale, when present, replace the width-based choice entirely.
        if (presetResolution != null) {
            actualScreenResolution = (ScreenResolution) presetResolution;
            scale = presetScale;
        } else {
            // On iOS the resolution is FHD whatever the width. Other platforms decide by the width
            // in pixels.
            if (Gdx.app.getType() == Application.ApplicationType.iOS) {
                actualScreenResolution = ScreenResolution.FHD_1920x1080;
            } else {
                // Width 480 or less selects WVGA, and anything wider selects FHD. For example, 480
                // gives WVGA and 481 gives FHD.
                if (width > 480) {
                    actualScreenResolution = ScreenResolution.FHD_1920x1080;
                } else {
                    actualScreenResolution = ScreenResolution.WVGA_800x480;
                }
                // finer match by width; computed but not applied
                ScreenResolution matchedResolution;
                if (width > 720) {
                    matchedResolution = ScreenResolution.FHD_1920x1080;
                } else if (width > 480) {
                    matchedResolution = ScreenResolution.HD_1280x720;
                } else if (width > 320) {
                    matchedResolution = ScreenResolution.WVGA_800x480;
                } else if (width > 240) {
                    matchedResolution = ScreenResolution.HVGA_480x320;
                } else {
                    matchedResolution = ScreenResolution.QVGA_320x240;
                }
            }
            // The scale is the chosen resolution's width as given by getWidth(false), divided by
            // the real screen width. It is above 1 when the device is narrower than the target
            // layout.
            scale = (float) actualScreenResolution.getWidth(false) / width;
        }
        //resources
        GameResources.initialize(actualScreenResolution, this, getHost().getVersionName() + getConfig().getAssetsPath(), getConfig().getAssetsMode());
        // The resource loader, metrics and font cache all take the same resolution, so layout
        // sizes and loaded assets stay consistent.
        ScreenMetrics.init(actualScreenResolution, width, height, false, scale);
        FontCache.init(GameResources.getInstance(), actualScreenResolution);

        // The static ScreenSize copies the logical size from ScreenMetrics, not the raw pixel size
        // read from Gdx.graphics.
        ScreenSize.width = ScreenMetrics.getInstance().getWidth(false);
        ScreenSize.height = ScreenMetrics.getInstance().getHeight(false);
        super.create();

        // Marked not ready after super.create, and input goes to the stage from then on.
        setReady(false);
        Gdx.input.setInputProcessor(stage.getInput());
        host.initPrefs();
        // Registration happens once; later create calls skip it.
        if (!host.hasInstance()) {
            getHost().registerInstance();
        }
        // One locale manager is shared by the game, the host and every ad manager that implements
        // LocaleAware. Each one therefore resolves text the same way.
        LocaleManager locale = new LocaleManager(host.getPrefs(), GameResources.getInstance(), localeProvider, GameResources.getInstance(), "!missed_text!");
        this.localeManager = locale;
        host.setLocale(locale);
        if (bannerAds != null && bannerAds instanceof LocaleAware) {
            ((LocaleAware)bannerAds).setLocale(locale);
        }
        if (this.interstitialAds != null && this.interstitialAds instanceof LocaleAware) {
            ((LocaleAware)this.interstitialAds).setLocale(locale);
        }
        if (adProvider != null && adProvider instanceof LocaleAware) {
            ((LocaleAware)adProvider).setLocale(locale);
        }
        // Strings can only load after the locale manager exists, because the text locale is
        // resolved through getLocale().
        GameResources.getInstance().loadStrings(getLocale().resolveLocale(LocaleRules.LocaleScope.TEXT));

        aurelienribon.tweenengine.Tween.setCombinedAttributesLimit(8);
        GameResources.getInstance().loadSplash();


        if (!GameResources.getInstance().loadStorage(getStorage(), GameResources.commonStorage)) {
            //failure
        }

        if (resources != null) {
            resources.load();
        }
        stage.showScreen(new SplashScreen(this), com.alvovia.screens.DialogManager.ShowMode.REGULAR, "splash_screen", com.alvovia.screens.DialogManager.Transition.SNAP);

        // Seeds the cached network type from the current reading, so the first
        // onNetworkTypeChanged only fires on a real change.
        this.networkState = getNetworkData().getNetworkType();
        // The listener list is created here, not in the constructor. Calling addNetworkListener or
        // dispose before the first create throws NullPointerException, and each create drops
        // earlier registrations.
        networkListeners = new ArrayList<NetworkTypeCallback>();
        addNetworkListener(getAdConfig());
        addNetworkListener(getHost());
        if (getNetworkRequester() != null) getNetworkRequester().addListener(this);
        // The advertising id is looked up, and the ad config reloaded with it, while it is unknown.
        if (!getAdConfig().isAdvertiseIdInited()) {
            LogDispatcher.getInstance().logWarning("!isAdvertiseIdInited->defineAdvertiseId(true)");
            getAdConfig().defineAdvertiseId(true);
        }
        // The minimum interstitial delay is divided by 1000 before it reaches the waiter. For
        // example, 30000 becomes 30.0.
        this.interstitialTimer = new InterstitialWaiter((float)getGameData().getMinInterstitialDelay() / 1000);
        // These two calls dereference the managers directly, which is why setManagers has to come
        // first.
        interstitialAds.reset();
        this.rewardedVideoAds.init();
        host.checkVersion(false);
        getAdConfig().reload();
        // When a missed interstitial was flagged, the interstitial manager is reset again, after
        // the ad config reload. A failure there is logged and does not stop create.
        if (wasMissedInterstitialOnStart && this.interstitialAds != null) {
            try {

                interstitialAds.reset();
            } catch (Exception ex) {
                LogDispatcher.getInstance().logWarning("!interstitialManager.onStart() wasMissedInterstitialOnStart e:" + ex);
            }
        }


    }

    public void createOverlay(){
        // Builds the overlay at most once. An exception from the constructor is swallowed and
        // leaves overlayView null, so promo callbacks stay no-ops.
        if (this.adProvider != null && this.adProvider instanceof DialogManager && overlayView == null) {
            try {

                this.overlayView = new PromoDialogScreen(this, getHost().isFullVersion2());
            } catch (Exception e) {

            }
        }
    }


    private boolean wasMissedInterstitialOnStart = false;

    private Navigator dialogs;
    private EventSink logSink;


    public InterstitialWaiter getInterstitialTimer() {
        return interstitialTimer;
    }

    private InterstitialWaiter interstitialTimer;

    public AdDataProvider getAdConfig() {
        return getHost().getAdConfig();
    }


    @Override
    public Identity getIdentity() {
        return identity;
    }

    /**
     * Each step has its own guard, so a failure in super.render does not skip the queued sounds.
     */
    @Override
    public void render() {
        try {
            super.render();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            GameResources.getInstance().playQueuedSounds();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    @Override
    public void dispose() {
        // Errors from the base dispose and from resource disposal are swallowed, so the network
        // listeners are still unregistered afterwards.
        try {
            super.dispose();
        }
        catch (Exception ex) {
        }
        try {

            GameResources.getInstance().disposeComponents();
            GameResources.getInstance().disposeAll();
        }
        catch (Exception ex) {
        }
        // This relies on networkListeners created by create.
        removeNetworkListener(getAdConfig());
        removeNetworkListener(getHost());
        if (getNetworkRequester() != null) getNetworkRequester().removeListener(this);

    }


    @Override
    public BitmapFont getFont() {
        return GameResources.getInstance().getDefaultFont();
    }

    @Override
    public String getTag() {
        return getConfig().getLogTag();
    }

    /**
     * The log levels map onto libGDX calls as follows: debug goes to log, warning and error both
     * go to error, and info goes to debug. Every method swallows exceptions, so logging can never
     * break a caller.
     */
    @Override
    public void logDebug(String tag, String data) {
        try {
            Gdx.app.log(tag, data);
        } catch (Exception ex) {

        }
    }

    @Override
    public void logWarning(String tag, String data) {
        try {
            Gdx.app.error(tag, data);
        } catch (Exception ex) {

        }

    }

    @Override
    public void logError(String tag, String text, Throwable th) {
        try {
            Gdx.app.error(tag, text, th);
        } catch (Exception ex) {

        }

    }

    @Override
    public void logInfo(String tag, String message) {
        try {
            Gdx.app.debug(tag, message);
        } catch (Exception ex) {

        }

    }




    /**
     * Events are dropped when no log sink was supplied to setManagers.
     */
    @Override
    public void onEvent(String type, String message) {
        if (logSink != null) {
            logSink.logEvent(type, message);
        }
    }

    @Override
    public void onEnter() {
        // Starts the interstitial manager. onExitRequested also comes here when the rate dialog is
        // not due.
        if (this.interstitialAds != null) {
            try {
                this.interstitialAds.start();
            } catch (Exception ex) {

            }

        }
    }

    @Override
    public void onExit() {
        // Tells the rewarded video manager that its ad closed. Any exception is ignored.
        if (rewardedVideoAds != null) {
            try {

                rewardedVideoAds.onAdClosed();
            } catch (Exception ex) {

            }

            }
    }

    /**
     * All four conditions must hold. The rate prompt is enabled in config, it has been shown fewer
     * than 4 times, the host reports ad-free, and the games-completed threshold for the current
     * count is reached.
     */
    public boolean shouldShowRateDialog() {
        return getConfig().isRateEnabled()
                && GameResources.commonStorage.getSto().getLikeItRateItShownCount() < 4
                && canShowRate()
                && hasRateThreshold();

    }

    /**
     * This path shows the rate dialog without exiting the app afterwards. Otherwise it falls back
     * to onEnter.
     */
    public void onExitRequested() {
        if (shouldShowRateDialog()) {
            showRateDialog(false);
        } else {
            onEnter();
        }
    }

    @Override
    public void onShow() {
        // Preloads an interstitial whenever the manager exists.
        if (this.interstitialAds != null) {
            this.interstitialAds.load();
        }

    }

    @Override
    public void loadScene(MovieClip sceneView) {
        // A banner view is attached to the scene only when rewarded ads are enabled and the banner
        // manager is a BannerManager.
        if (getConfig().isRewardedAdsEnabled() && bannerAds != null && bannerAds instanceof BannerManager) {
            ((BannerManager)bannerAds).attachView(sceneView);
        }
    }

    @Override
    public void onLoadAssets() {
        // Re-enables banners with a null ad type. onReward also calls this after a failed banner
        // placement.
        if (getConfig().isRewardedAdsEnabled() && bannerAds != null) {
            bannerAds.setAdTypeEnabled(null, true);
        }
    }

    @Override
    public void onUnloadAssets() {
        if (getConfig().isRewardedAdsEnabled() && bannerAds != null) {
            bannerAds.setAllEnabled(true);
        }
    }

    @Override
    public boolean isAdShowing() {
        // Returns false when there is no interstitial manager or when the manager throws.
        if (this.interstitialAds != null) {
            try {

                return this.interstitialAds.isAdShowing();
            } catch (Exception e) {

            }

        }
        return false;
    }

    @Override
    public boolean handleBackPressed() {
        // Returns false, so the caller handles back itself, unless the interstitial manager exists
        // and consumes the press.
        if (this.interstitialAds != null) {
            try {

                return this.interstitialAds.handleBackPressed();
            } catch (Exception e) {

            }

        }
        return false;
    }

    public boolean canShowRate() {
        boolean result = false;
        try {
            // Reports the host's ad-free flag and defaults to false on any exception. Both the
            // rate prompt and the yes-button bookkeeping depend on it.
            result = host.isAdFree();
        }
        catch (Exception ex) {

        }
        return result;
    }

    public boolean hasRateThreshold() {
        boolean result = false;
        try {

            // Uses the stored shown count, so the rejection loop sees each count it has just
            // written.
            result = isRateThresholdReached(GameResources.commonStorage.getSto().getLikeItRateItShownCount());
        } catch (Exception ex) {

        }
        return result;
    }

    public boolean isRateThresholdReached(int likeItRateItShownCount) {
        boolean result = true;
        int completedGames = GameResources.commonStorage.getSto().getGamesCompleted();
        // The thresholds are 5, 15, 30 and 60 completed games for shown counts 0 through 3. Any
        // count of 4 or more never qualifies.
        if (likeItRateItShownCount == 0) {
            result = completedGames >= 5;
        } else if (likeItRateItShownCount == 1) {
            result = completedGames >= 15;
        } else if (likeItRateItShownCount == 2) {
            result = completedGames >= 30;
        } else if (likeItRateItShownCount == 3) {
            result = completedGames >= 60;
        } else {
            result = false;
        }
        return result;
    }

    public String getRateTitle() {
        return getHost().localize("rate_us");
    }

    public String getRateMessage() {
        return getHost().localize("if_you_like_this_game_rate_us");
    }

    public void showRateDialog(final boolean exit) {
        showRateDialogWithExit(exit, true);
    }
    /**
     * The yes handler and the no handler both log feedback tagged _exit or _not_exit. Either one
     * exits the app when exit is true.
     */
    public void showRateDialogWithExit(final boolean exit, final boolean countRejection) {
        getHost().getDialogHandler().showDialog(
                getRateTitle(),
                getRateMessage(),
                new Runnable() {
                    public void run() {
                        getAnalytics().logEventWithParams("Feedback", "Rate dialog" + (exit ? "_exit" : "_not_exit"), "yes");
                        if (canShowRate()) {
                            // A shown count of 4 is at the cap checked by shouldShowRateDialog, so
                            // accepting stops all further prompts.
                            GameResources.commonStorage.getSto().setLikeItRateItShownCount(4);
                            getStorage().save(GameResources.commonStorage, true);
                        }
                        getIdentity().openDefaultUrl();
                        if (exit) {
                            Gdx.app.exit();
                        }
                    }
                },
                new Runnable() {
                    public void run() {
                        getAnalytics().logEventWithParams("Feedback", "Rate dialog" + (exit ? "_exit" : "_not_exit"), "no");
                        // Tracing a refusal with 20 games completed and a count of 0: the count
                        // becomes 1, and 20 >= 15 raises it to 2. Since 20 < 30 the loop stops, so
                        // the next prompt waits for 30 games.
                        if (countRejection) {
                            GameResources.commonStorage.getSto().setLikeItRateItShownCount(GameResources.commonStorage.getSto().getLikeItRateItShownCount() + 1);
                            int likeItRateItShownCount = GameResources.commonStorage.getSto().getLikeItRateItShownCount();
                            // steps past every threshold the games played have already reached
                            for (int shownCount = likeItRateItShownCount; shownCount < 4 && hasRateThreshold(); shownCount++) {
                                GameResources.commonStorage.getSto().setLikeItRateItShownCount(shownCount + 1);
                            }
                            getStorage().save(GameResources.commonStorage, true);
                        }
                        if (exit) {
                            Gdx.app.exit();
                        }
                    }
                },
                getHost().localize("rate"),
                getHost().localize("cancel"));
    }

    @Override
    public void onBackPressed() {
        // A due rate dialog takes priority and exits afterwards. Without an ad provider the app
        // exits at once.
        if (shouldShowRateDialog()) {
            showRateDialog(true);
        } else if (this.adProvider != null) {
            if (this.overlayView != null) {
                this.overlayView.setCanHide(true);
            }
            // Both callbacks exit the app, as an ad closes or fails. If the ad type returned is
            // anything but SELF_GAME, the app exits right away without waiting.
            if (adProvider.tryShow(true,
                    new Runnable() {
                        public void run() {
                            Gdx.app.exit();
                        }
                    },
                    new Runnable() {

                        public void run() {
                            Gdx.app.exit();
                        }
                    }).getAdType() != AdNetwork.SELF_GAME) {
                Gdx.app.exit();
            }
        } else {
            Gdx.app.exit();
        }

    }

    public void showThanksDialog() {
        if (adProvider != null) {

            if (this.overlayView != null) {
                this.overlayView.setCanHide(false);
            }

            // Unlike onBackPressed, the overlay is kept from hiding here. The thanks message
            // appears only when the ad shown is not SELF_GAME.
            if (adProvider.tryShow(true,  null, null).getAdType() != AdNetwork.SELF_GAME) {
                getDialogs().navigateTo(getHost().localize("gs_thanks"));
            }
        }
    }

    /**
     * These lifecycle hooks do nothing. Of the notify methods, only notifyResume acts.
     */
    @Override
    public void notifyCreate() {
    }

    @Override
    public void notifyStart() {
    }

    @Override
    public void notifyRestart() {
    }

    @Override
    public void notifyStop() {
    }

    @Override
    public void notifyDestroy() {
    }

    @Override
    public void notifyPause() {
    }

    /**
     * Back in the game, e.g. from a promoted app's store page: the waiting rewards are checked on
     * the game's thread once the managers are there.
     */
    @Override
    public void notifyResume() {
        if (Gdx.app != null) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    // The coins manager check skips the focus work when resume arrives before
                    // setManagers has supplied the manager. onFocus would dereference it.
                    if (getCoinsManager() != null) {
                        onFocus();
                    }
                }
            });
        }
    }

    @Override
    public void onFocus() {

        // relayout clears the host's installed-apps cache before waiting rewards are checked, so
        // that check reads fresh data.
        relayout();
        getCoinsManager().checkWaitingRewards();

    }

    public ParamEventSink getAnalytics() {
        return getHost().getEventSink();
    }

    RewardManager coinsManager;


    public RewardManager getCoinsManager(){
        return coinsManager;
    }

    private LocaleManager localeManager;

    public LocaleManager getLocale(){
        return localeManager;
    }

    @Override
    public void onRewardsApplied(Map<String, RewardData.RewardAppData> rewardsApplied) {
        // Sums the reward from every applied entry. With entries worth 10 and 5, the player gets
        // 15 coins, one sound and one message, and each reward listener gets 15.
        int totalAwarded = 0;
        for (Map.Entry<String, RewardData.RewardAppData> entry : rewardsApplied.entrySet()) {
            RewardData.RewardAppData data = entry.getValue();
            totalAwarded += data.getReward();
            // An ADS_OFF reward is logged with the player's ad-off group. An unknown type is read
            // as UNKNOWN.
            if (data.getRewardTypeE(RewardManager.RewardType.UNKNOWN) == RewardManager.RewardType.ADS_OFF) {
                getAnalytics().logEventWithParams("Promo Installed Group", "group", "" + GameResources.commonStorage.getSto().getGroupIdAdsOff());
            }
        }
        if (totalAwarded > 0) {
            getHost().addCoins(totalAwarded);
            GameResources.playSound(GameEvent.REWARD);
                String localizedText = getLocale().getFormattedString("received_the_award_count", totalAwarded);
                getHost().navigateTo(localizedText);
            for (RewardCallback listener : rewardListeners) {
                listener.onResult(totalAwarded);
            }
        }
        // The ad-off flag is saved only on the transition from off to on. It turns on when the
        // rewarded count reaches the group's required installs and the flag was not already set.
        if (rewardsApplied.size() > 0) {
            boolean before = isAdsOff();
            boolean hasLimitation = hasReachedAdsOffGoal();
            if (!before && hasLimitation) {
                GameResources.commonStorage.getSto().setAdsOff(true);
                getStorage().save(GameResources.commonStorage, true);
            }
            int rewardCount = getCoinsManager().getRewardedCount();
            getAnalytics().logEventWithParams("Promo Installed Count", "count", "" + rewardCount);

            // The message, the listener refresh and the two analytics events happen only on that
            // same transition, so they run once per player.
            if (!before && hasLimitation) {
                String localizedText = getLocale().getString("interstitial_ads_are_turned_off");
                getHost().navigateTo(localizedText);
                for (Refreshable listener : adsOffListeners) {
                    listener.refresh();
                }
                getAnalytics().logEventWithParams("ads_off", "group", "" + GameResources.commonStorage.getSto().getGroupIdAdsOff());
                getAnalytics().logEventWithParams("ads_turned_off", "count", "" + rewardCount);
            }
        }
    }

    public void addNetworkListener(NetworkTypeCallback listener) {
        // Throws NullPointerException until create has built the list.
        if (!networkListeners.contains(listener)) {
            networkListeners.add(listener);
        }
    }

    public void removeNetworkListener(NetworkTypeCallback listener) {
        networkListeners.remove(listener);
    }

    @Override
    public void onNetworkTypeChanged(NetworkType type) {
        // A change reaches listeners only when it differs from the cached type. The cache is
        // updated first, so listeners see the new value.
        if (type != networkState) {
            this.networkState = type;
            for (NetworkTypeCallback listener : networkListeners) {
                listener.onNetworkTypeChanged(networkState);
            }
        }
    }

    public boolean handleInterstitialRequest(AdConstants.PlacementId placementId, NameHolder name) {
        boolean skipAds = false;
        boolean byPlacementId = false;
        // Only the win-screen interstitial and the two text-dialog placements can be skipped.
        // Every other placement returns false and leaves the name untouched.
        switch (placementId) {
            case GAME_WIN_SCREEN_INTERSTITIAL:
            case IN_GAME_TEXT_DIALOG:
            case END_PACK_TEXT_DIALOG:
                byPlacementId = shouldSkipAds();
                break;
        }
        if (byPlacementId) {
            skipAds = true;
            if (name != null) {
                // When a placement is skipped, the name holder is set to "laf" for the caller.
                name.setValue("laf");
            }
        }
        return skipAds;
    }

    public boolean isAdsOff() {
        return GameResources.commonStorage.getSto().isAdsOff();
    }

    public boolean shouldSkipAds() {
        // The persisted ad-off flag or a reached install goal is enough. The second applies even
        // before onRewardsApplied has saved the flag.
        return isAdsOff() || hasReachedAdsOffGoal();
    }

    public int getInstalledCount() {
        return getCoinsManager().getRewardedCount();
    }

    public boolean hasReachedAdsOffGoal() {
        // With 3 rewarded installs and a group requirement of 3, the goal counts as reached.
        return getInstalledCount() >= getAdsOffInstallsForGroup();
    }


    public int getAdsOffInstallsForGroup() {
        int required = 0;
        // Groups 1 to 4 each read their own install requirement. Any other group id, 0 included,
        // uses group 2's value.
        switch (GameResources.commonStorage.getSto().getGroupIdAdsOff()) {
            case 1: {
                required = getGameData().getGroup1AdsOffInstalls();
                break;
            }
            case 2: {
                required = getGameData().getGroup2AdsOffInstalls();
                break;
            }
            case 3: {
                required = getGameData().getGroup3AdsOffInstalls();
                break;
            }
            case 4: {
                required = getGameData().getGroup4AdsOffInstalls();
                break;
            }
            default: {
                required = getGameData().getGroup2AdsOffInstalls();
                break;
            }
        }
        return required;
    }

    public NetworkMonitor getNetworkData() {
        return getHost().getNetwork();
    }

    public NetworkListenerRegistry getNetworkRequester(){
        return networkRequester;
    }

    public void toggleSound() {
        // Flips the persisted sound flag and saves it straight away.
        boolean soundOn = !isSoundOn();
        GameResources.commonStorage.getSto().setSoundOn(soundOn);
        getStorage().save(GameResources.commonStorage, true);
    }

    public boolean isSoundOn() {
        return GameResources.commonStorage.getSto().isSoundOn();
    }

    @Override
    public void onPromoReady(final String premiumTitle, final String premiumDescription, final int reward, final DialogManager handler) {
        // Does nothing without the overlay. The content is set and the overlay shown on the render
        // thread, because this callback can arrive from elsewhere.
        if (this.overlayView != null) {
            overlayView.setAdsHandler(handler);
            try {

                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            overlayView.setPromoContent(premiumTitle, premiumDescription, reward,
                                    getText("yes"),
                                    getText("no"));
                            stage.showScreen(overlayView, com.alvovia.screens.DialogManager.ShowMode.OVERLAY, true);
                        } catch (Exception ex) {

                        }
                    }
                });
            } catch (Exception ex) {

            }
        }
    }

    @Override
    public void onImageLoaded(final Texture image) {
        try {

            // The texture is wrapped into a sprite drawable on the render thread. It is dropped if
            // the overlay is still null when the runnable runs.
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    try {

                        if (overlayView != null) {
                            overlayView.getItemIcon().setDrawable(new com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable(new com.badlogic.gdx.graphics.g2d.Sprite(image)));
                        }
                    } catch (Exception ex) {

                    }
                }
            });
        } catch (Exception ex) {

        }
    }


    @Override
    public void onReward(int result, AdConstants.PlacementId placement) {
        //Tell the user what happened.
        switch (result) {
            // Results 1 to 3 show an error only for the end-pack, default-banner and exit
            // placements. Other placements get no message. Result 4 reports that there is no
            // internet, and any other result shows nothing.
            case 1:
            case 2:
            case 3:
                switch (placement) {
                    case END_PACK_TEXT_DIALOG:
                        getDialogs().navigateTo(getHost().localize("error"));
                        return;
                    case GAME_DEFAULT_BANNER:
                        onLoadAssets();
                        getDialogs().navigateTo(getHost().localize("error"));
                        return;
                    case EXIT_GAME_TEXT_DIALOG:
                        getDialogs().navigateTo(getHost().localize("error"));
                        return;
                }
                break;
            case 4:
                getDialogs().navigateTo(getHost().localize("no_internet_connection"));
                break;
        }
    }

    /*
     * Retrieve a localized String.
     * @param key The key to be translated
     */
    public String getText(String key) {
        return getHost().localize(key);
    }


    public static boolean isEasy(GameConfig.Difficulty difficulty) {
        return difficulty == GameConfig.Difficulty.EASY;
    }

    public static void hideActor(com.badlogic.gdx.scenes.scene2d.Actor actor) {
        // Only alpha is set to 0, keeping the colour, so the actor can be faded back in with its
        // original tint.
        Color c = actor.getColor();
        actor.setColor(c.r, c.g, c.b, 0f);
    }

    /**
     * -1 means no reward from rewardedVideoAds, and that includes a null rewardedVideoAds. Any other value,
     * including 0, is used as the video reward.
     */
    public int getVideoReward() {
        int reward = rewardedVideoAds != null ? rewardedVideoAds.getReward() : -1;
        return reward == -1 ? getConfig().getDefaultVideoReward() : reward;
    }

    @Override
    public void onShowResult(AdConstants.PlacementId placementId, AdNetwork adNetwork, int reward, boolean hasVideo) {
        // Coins, sound, message, listener calls and analytics happen only when a video was shown
        // and the reward is positive. A zero or negative reward does nothing.
        if (hasVideo && reward > 0) {
            getHost().addCoins(reward);
            GameResources.playSound(GameEvent.REWARD);

            String localizedText = getLocale().getFormattedString("received_the_award_count", reward);
            getHost().navigateTo(localizedText);
            for (RewardCallback listener : rewardListeners) {
                listener.onResult(reward);
            }
            getAnalytics().logEventWithParams("rewardedVideo", "adType", adNetwork.getValue());
            getAnalytics().logEventWithParams("rewardedVideo", "success", "" + hasVideo);
        }
    }

    @Override
    public void relayout() {
        // Relayout here only clears the host's installed-apps cache. onFocus relies on this before
        // checking waiting rewards.
        getHost().resetInstalledAppsCache();
    }
}
