/*
 * Hosts the libGDX game on Android. It sets up a fullscreen window, starts optional Tapjoy and
 * Flurry sessions, and wires the shared game configuration to this activity as event sink and
 * navigator. It then creates the FindDifferentGame screen with a deferred callback that builds the
 * locale, preferences, reward and ad managers and hands them to the screen. Lifecycle calls go to
 * the screen through LifecycleDelegate and, once they exist, to the ad managers. The activity
 * answers the ad layer's queries from the network monitor, the screen's host and settings, and
 * builds the ad configuration in getAdVarData.
 */
package com.cyvanix.fd1gdx;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameConfig.DefaultConfig;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.flurry.android.FlurryAgent;
import com.alvovia.app.lifecycle.LifecycleDelegate;
import com.alvovia.advar.BannerManager;
import com.alvovia.advar.DialogManager;
import com.alvovia.advar.core.interstitial.InterstitialAdManager;
import com.alvovia.advar.core.AdHost;
import com.alvovia.advar.core.AdManager;
import com.alvovia.advar.core.AdVarStatLogger;
import com.alvovia.advar.core.NameHolder;
import com.alvovia.advar.core.NetworkInfoProvider;
import com.alvovia.advar.core.RewardedVideoManager;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.AdType;
import com.alvovia.common.AdConstants.LoadMode;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ProviderChoice;
import com.alvovia.common.AdConstants.ProviderKind;
import com.alvovia.common.AdConstants.RenderEngine;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.AlertDialogs;
import com.alvovia.common.ContextProvider;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.locale.LocaleResolver;
import com.alvovia.common.network.NetworkChangeReceiver;
import com.alvovia.common.network.NetworkListenerRegistry;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.network.NetworkMonitor.NetworkType;
import com.alvovia.common.network.NetworkTypeListener;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.RequestRunner;
import com.alvovia.common.store.PlayStoreLink;
import com.alvovia.common.store.StoreLauncher;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.coins.RewardManager;
import com.alvovia.coins.RewardManager.RewardType;
import com.alvovia.coins.RewardManagerImpl;
import com.alvovia.coins.RewardsAppliedListener;
import com.alvovia.core.Config;
import com.alvovia.core.DefaultPreferencesProvider;
import com.alvovia.core.Identity;
import com.alvovia.core.Languages;
import com.alvovia.core.Navigator;
import com.alvovia.core.ParamEventSink;
import com.alvovia.core.PreferencesProvider;
import com.alvovia.core.Screen;
import com.alvovia.screens.DialogService;
import com.tapjoy.TapjoyConnect;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MainActivity extends AndroidApplication
        implements AdHost, NetworkInfoProvider, Languages, Screen, ParamEventSink, Navigator,
        NetworkListenerRegistry {

    /**
     * Assigned only by the deferred callback built in onCreate. bannerAd, interstitialAd and
     * rewardedVideoAd are set back to null in onDestroy.
     */
    AdManager adManager;
    LocaleProvider localeProvider;
    PreferencesProvider dataStore;
    RewardManager coinsStore;
    BannerManager bannerAd;
    InterstitialAdManager interstitialAd;
    RewardedVideoManager rewardedVideoAd;
    DialogManager exitDialogAd;
    private List<Object> pendingObjects;
    LifecycleDelegate lifecycleDelegate;
    /**
     * Created in onCreate and never reset. The callback, the host-backed query methods and
     * onBackPressed all dereference it.
     */
    private FindDifferentGame gameScreen;
    AdVarStatLogger statLogger;
    DefaultConfig settings;
    /**
     * Constructed on the main thread in onCreate, so messages it handles run on that thread
     * whichever thread posted them.
     */
    ToastHandler toastHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires getSettings to return a DefaultConfig; any other GameConfig
        // fails here with ClassCastException.
        settings = (DefaultConfig) FDAndroidApplication.getInstance()
                .getCore().getSettings();

        // The window feature is requested before initialize installs the game view, because
        // Android rejects requestWindowFeature once content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager
                .LayoutParams.FLAG_FULLSCREEN);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);

        // SDK start-up is optional and guarded: a failure is printed and onCreate carries on.
        if (settings.isTapjoyEnabled()) {
            try {
                TapjoyConnect.requestTapjoyConnect(this, settings.getTapjoyKey(), settings
                        .getTapjoySecret());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (settings.isFlurryEnabled()) {
            try {
                FlurryAgent.init(this, settings.getFlurryKey());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        toastHandler = new ToastHandler();
        pendingObjects = new ArrayList<Object>();

        AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();

        final FindDifferentGameConfig core = FDAndroidApplication
                        .getInstance().getCore();

        // With the NATIVE engine, Android alert dialogs are used from the start. The GDX dialog
        // service is set later in the callback, because it needs gameScreen.
        if (settings.getRenderEngine() == RenderEngine.NATIVE) {
            core.setDialogService(new AlertDialogs(this, true));
        }

        core.setEventSink(this);
        core.setNavigator(this);

        core.setStoreLink(new PlayStoreLink(getConfig().getVersionName(), new ContextProvider() {

            @Override
            public Context getContext() {
                return MainActivity.this;
            }
        }));

        // GameScreen runs this later. Until it runs, localeProvider, dataStore, coinsStore, adManager
        // and every ad manager stay null, which is why the lifecycle methods test for null. It
        // reads the gameScreen field, so it must not run before the GameScreen constructor has
        // returned.
        Runnable callback = new Runnable() {

            @Override
            public void run() {
                localeProvider = new LocaleResolver(MainActivity.this);

                dataStore = new DefaultPreferencesProvider();

                // dataStore was just assigned, so getDataStore passes a real store here.
                // getCoinsCallback passes gameScreen as the RewardsAppliedListener.
                coinsStore = new RewardManagerImpl("advar_reward_prefs", getDataStore(),
                        getCoinsCallback(), getConfig(), MainActivity.this);

                // getLocaleProvider, getDataStore and getCoinsStore only return fields. The three
                // assignments above must therefore come first, or the ad manager would receive
                // null.
                adManager = new AdManager(
                        FDAndroidApplication.getInstance(),
                        getAdListener(), getLocaleProvider(), getDataStore(), getCoinsStore(),
                        getRequestDispatcher(), true, settings.isAdManagerEnabled(), settings
                                .getAdServerAppId(),
                        settings, getPermissionProvider());


                // The core gets the ad manager as soon as it exists, before the placement managers
                // are built on top of it.
                core.setAdManager(adManager);

                // The banner passes GAME_DEFAULT_BANNER twice and RewardType.NOTHING. gameScreen
                // and the data/promo/ asset path are shared with the interstitial and exit-dialog
                // managers.
                bannerAd = new BannerManager(adManager, PlacementId.GAME_DEFAULT_BANNER, PlacementId
                        .GAME_DEFAULT_BANNER,
                        RewardType.NOTHING, getIdentity(), "data/promo/", settings, false,
                        gameScreen, ResizeMode.SKIP);

                // statLogger must exist before the interstitial manager, which receives it.
                statLogger = new AdVarStatLogger(
                        getVersionName(), RequestRunner.getInstance(),
                        MainActivity.this, MainActivity.this, settings);

                interstitialAd = new InterstitialAdManager(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL,
                        MainActivity.this, adManager, settings, getIdentity(), statLogger,
                        MainActivity.this, "data/promo/", gameScreen, false, gameScreen, ResizeMode
                        .SKIP);
                // Only the banner and interstitial managers are registered as listeners of
                // adManager; the rewarded video and exit dialog managers are not.
                adManager.addManagerListener(bannerAd);
                adManager.addManagerListener(interstitialAd);

                // The rewarded video manager receives the interstitial manager, and the setter
                // below gives the interstitial manager this one in return, so each holds the
                // other.
                rewardedVideoAd = new RewardedVideoManager(MainActivity.this, PlacementId
                        .GAME_DEFAULT_REWARDED_VIDEO, adManager, getIdentity(),  settings,
                        interstitialAd, gameScreen);


                interstitialAd.setRewardedVideoManager(rewardedVideoAd);

                exitDialogAd = new DialogManager(PlacementId.EXIT_GAME_TEXT_DIALOG, adManager,
                        RewardType.COINS, getIdentity(), "data/promo/", gameScreen, settings,
                        false, gameScreen, ResizeMode.SKIP);

                ContextProvider provider = new ContextProvider() {

                    @Override
                    public Context getContext() {
                        return MainActivity.this;
                    }
                };

                // The screen receives its managers only after all of them are built, so this call
                // must stay after every constructor above.
                gameScreen.setManagers(core.getIdentity(), new StoreLauncher(provider),
                        interstitialAd, rewardedVideoAd, bannerAd, exitDialogAd,
                        MainActivity.this, localeProvider,
                        coinsStore, MainActivity.this);

                // NATIVE set a dialog service in onCreate and GDX sets one here, so at most one
                // branch sets it, and any other engine value sets none.
                if (settings.getRenderEngine() == RenderEngine.GDX) {
                    core.setDialogService(new DialogService(gameScreen, "data/white_square_10x10" +
                            ".png", GameConfig.overlayColor, "confirm_dialog", "info_dialog",
                            settings.isDialogButtonsSwapped()));
                }
            }
        };

        gameScreen = new FindDifferentGame(core, callback);

        // The screen doubles as the lifecycle delegate, so notifyCreate reaches it before
        // initialize starts the libGDX backend.
        lifecycleDelegate = gameScreen;

        lifecycleDelegate.notifyCreate();

        final DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // initialize hands gameScreen to libGDX as its application listener, with
        // AndroidApplicationConfiguration left at its defaults.
        initialize(gameScreen, config);

        // Keep-screen-on is added after the game view is in place and holds while this window is
        // visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager
                .LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Every network query reads the monitor from the shared core on each call instead of caching
     * it.
     */
    private NetworkMonitor getNetworkManager() {
        return FDAndroidApplication.getInstance().getCore().getNetwork();
    }

    private LocaleProvider getLocaleProvider() {
        return localeProvider;
    }

    private AdHost getAdListener() {
        return this;
    }

    private PreferencesProvider getDataStore() {
        return dataStore;
    }

    private RewardManager getCoinsStore() {
        return coinsStore;
    }

    private RewardsAppliedListener getCoinsCallback() {
        return gameScreen;
    }

    private Config getConfig() {
        return FDAndroidApplication.getInstance().getCore().getConfig();
    }

    private RequestDispatcher getRequestDispatcher() {
        return FDAndroidApplication.getInstance().getCore()
                .getRequestDispatcher();
    }

    private Identity getIdentity() {
        return FDAndroidApplication.getInstance().getCore().getIdentity();
    }

    public PermissionProvider getPermissionProvider() {
        return FDAndroidApplication.getInstance().getCore()
                .getPermissionProvider();
    }

    @Override
    public ServerInfo getAdVarStatServerInfo() {
        return FDAndroidApplication.getInstance().getCore()
                .getAdVarStatServerInfo();
    }

    /**
     * isOnline and isConnected give the same answer, both taken from the monitor's isConnected.
     */
    @Override
    public boolean isOnline() {
        return getNetworkManager().isConnected();
    }

    @Override
    public void onStart() {
        super.onStart();

        lifecycleDelegate.notifyStart();
        if (settings.isFlurryEnabled()) {
            try {
                FlurryAgent.onStartSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        // If the callback has not run yet, there is no interstitial manager to start, so the
        // screen is flagged that this start was missed.
        if (interstitialAd != null) {
            interstitialAd.onStart();
        } else {
            gameScreen.setMissedInterstitialOnStart(true);
        }

        // init runs on every onStart once the manager exists, not just the first one.
        if (rewardedVideoAd != null) {
            rewardedVideoAd.init();
        }
    }

    @Override
    public void onRestart() {
        super.onRestart();

        lifecycleDelegate.notifyRestart();
    }

    /**
     * Stop reaches the screen and the SDKs before super.onStop, the reverse of onStart, where
     * super comes first.
     */
    @Override
    public void onStop() {
        lifecycleDelegate.notifyStop();
        if (settings.isFlurryEnabled()) {
            try {
                FlurryAgent.onEndSession(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (interstitialAd != null) {
            interstitialAd.onStop();
        }
        super.onStop();
    }

    /**
     * The banner is destroyed and the interstitial manager notified, then the three ad fields are
     * cleared so later null checks skip them. exitDialogAd and adManager keep their references.
     */
    @Override
    public void onDestroy() {
        lifecycleDelegate.notifyDestroy();
        if (bannerAd != null) {
            bannerAd.destroy();
        }
        if (interstitialAd != null)
            interstitialAd.onDestroy();

        bannerAd = null;
        interstitialAd = null;
        rewardedVideoAd = null;
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        lifecycleDelegate.notifyPause();
        if (interstitialAd != null)
            interstitialAd.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        lifecycleDelegate.notifyResume();
        if (interstitialAd != null)
            interstitialAd.onResume();
    }

    /**
     * Sent only when Flurry is enabled; the single key and value become a one-entry parameter map.
     */
    @Override
    public void sendEvent(String eventName, String key, String value) {
        if (settings.isFlurryEnabled()) {
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put(key, value);

                FlurryAgent.logEvent(eventName, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void sendEventWithParams(String eventName, String[] keys, String[] values) {
        if (settings.isFlurryEnabled()) {
            try {
                // Events whose arrays differ in length are dropped: keys {"a","b"} with values
                // {"1"} logs nothing. A repeated key keeps its later value because HashMap.put
                // replaces it. A null array throws inside the try and is only printed.
                if (keys.length == values.length) {
                    Map<String, String> params = new HashMap<String, String>();
                    for (int i = 0; i < keys.length; i++) {
                        params.put(keys[i], values[i]);
                    }

                    FlurryAgent.logEvent(eventName, params);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This and the other host-backed answers go through gameScreen.getHost(), so they assume the
     * screen has been constructed in onCreate.
     */
    @Override
    public ServerInfo getServerInfo() {
        return gameScreen.getHost().getServerInfo();
    }

    @Override
    public boolean isConnected() {
        return getNetworkManager().isConnected();
    }

    @Override
    public boolean isUsable(NetworkType networkType) {
        return getNetworkManager().isUsable(networkType);
    }

    @Override
    public NetworkType getNetworkType() {
        return getNetworkManager().getNetworkType();
    }

    /**
     * The listener is handed to the static NetworkChangeReceiver, the class whose instance the
     * application registered for connectivity changes.
     */
    @Override
    public void addListener(NetworkTypeListener networkTypeListener) {
        NetworkChangeReceiver.setListener(networkTypeListener);
    }

    @Override
    public void removeListener(NetworkTypeListener networkTypeListener) {
        NetworkChangeReceiver.clearListener(networkTypeListener);
    }

    @Override
    public boolean isBlocked(String bundleId) {
        return gameScreen.getHost().isBlocked(bundleId);
    }

    /**
     * The keys reported are the installed apps as seen by the screen's host.
     */
    @Override
    public Set<String> getKeys() {
        return gameScreen.getHost().getInstalledApps();
    }

    @Override
    public String formatDuration(long duration) {
        return gameScreen.getHost().formatDuration(duration);
    }

    @Override
    public String getVersionName() {
        return gameScreen.getHost().getVersionName();
    }

    @Override
    public String getValue(String key) {
        return gameScreen.getHost().getValue(key);
    }

    @Override
    public boolean isRewardedEnabled() {
        return gameScreen.getHost().isRewardedEnabled();
    }

    @Override
    public boolean isAllowed(PlacementId placementId, NameHolder nameHolder) {
        // handleInterstitialRequest answers whether the ad is to be skipped
        return !gameScreen.handleInterstitialRequest(placementId, nameHolder);
    }

    /**
     * Builds the ad configuration from settings plus fixed values: two servers, app keys for three
     * networks, two placement blocks, flags and limits, and the stat server list from the core.
     */
    @Override
    public AdVarData getAdVarData() {
        String version_name = getVersionName();
        int level_count = settings.getLevelCount();
        List<ServerInfo> servers = new ArrayList<ServerInfo>();
        // Each ServerInfo takes the host, port, path and key (weight) of one configured server;
        // server 1 is listed before server 2.
        String host = settings.getServer1Host();
        String path = settings.getServer1Path();
        int weight = settings.getServer1Key();
        String port = settings.getServer1Port();
        servers.add(new ServerInfo(host, port, path, weight));
        host = settings.getServer2Host();
        path = settings.getServer2Path();
        weight = settings.getServer2Key();
        port = settings.getServer2Port();
        servers.add(new ServerInfo(host, port, path, weight));
        // All three AdAppKey entries share the trailing values 10 and 0. Only the CHARTBOOST entry
        // passes a second credential, its signature.
        Map<AdNetwork, AdAppKey> app_keys = new HashMap<AdNetwork, AdAppKey>();
        app_keys.put(AdNetwork.VUNGLE, new AdAppKey(DefaultConfig.VUNGLE_KEY,
                null, null, 10, 0,
                null, null));
        app_keys.put(AdNetwork.ADBUDDIZ, new AdAppKey(DefaultConfig.ADBUDDIZ_KEY,
                null, null, 10, 0, null, null));
        app_keys.put(AdNetwork.CHARTBOOST, new AdAppKey(DefaultConfig.CHARTBOOST_ID, DefaultConfig
                .CHARTBOOST_SIGNATURE,
                null, 10, 0, null, null));
        Map<PlacementId, AdBlock> blocks = new HashMap<PlacementId, AdBlock>();
        // Three networks share the win-screen interstitial block, with 15, 20 and 50 as their
        // fourth argument. Only the CHARTBOOST part passes a second argument, "interstitial".
        ArrayList<AdPart> parts = new ArrayList<AdPart>();
        parts.add(new AdPart(AdNetwork.VUNGLE, null, null, 15, null));
        parts.add(new AdPart(AdNetwork.ADBUDDIZ, null, null, 20, null));
        parts.add(new AdPart(AdNetwork.CHARTBOOST, "interstitial", null, 50, null));
        // The interstitial block's first argument is the configured interstitial probability,
        // while the banner block below uses a fixed 100.
        blocks.put(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, new AdBlock(settings
                .getInterstitialProbability(), AdType.INTERSTITIAL, parts, null));
        // A fresh, empty list is created so the banner block does not get the list object passed
        // to the interstitial block.
        parts = new ArrayList<AdPart>();
        blocks.put(PlacementId.GAME_WIN_SCREEN_BANNER, new AdBlock(100, AdType.BANNER,
                parts, null));
        // The four generic ad flags from settings map onto these names by position, flag 1 through
        // flag 4.
        boolean should_use_default_campaign = settings.isAdFlag1();
        boolean is_promo_widget_enabled = settings.isAdFlag2();
        boolean is_internal_cache_enabled = settings.isAdFlag3();
        boolean is_debug_mode = settings.isAdFlag4();
        // sleep_interval and load_ad_delay are fixed at 500 and 3000, as are the benefit percent
        // 10 and multiplier 1 below. The rest come from settings, the host's version name and the
        // core's server list.
        final int sleep_interval = 500;
        final int load_ad_delay = 3000;
        String cdn_url = settings.getCdnUrl();
        String cdn_path = settings.getCdnPath();
        ProviderKind provider_kind = settings.getProviderKind();
        ProviderChoice provider_choice = settings.getProviderChoice();
        int ad_limit = settings.getMaxAdsPerSession();
        boolean show_all_if_started = settings.isCacheEnabled();
        List<ServerInfo> promo_servers = FDAndroidApplication.getInstance()
                .getCore().getAdVarStatServerList();
        float system_benefit_percent = 10.0f;
        float system_benefit_multiplier = 1.0f;
        LoadMode load_mode = settings.getLoadMode();
        int ad_service_retry_count = settings.getRetryCount();
        // The AdVarData arguments are not in declaration order: load_mode comes before the two
        // benefit values.
        return new AdVarData(version_name, level_count, servers, app_keys, blocks,
                should_use_default_campaign, is_promo_widget_enabled, is_internal_cache_enabled,
                is_debug_mode, sleep_interval,
                load_ad_delay, cdn_url, cdn_path, provider_kind, provider_choice, ad_limit,
                show_all_if_started, promo_servers,
                load_mode, system_benefit_percent, system_benefit_multiplier, ad_service_retry_count);
    }

    /**
     * Can be called off the main thread: the destination is posted to toastHandler, which shows
     * its text as a short toast on the main thread.
     */
    @Override
    public void navigateTo(String destination) {
        Message msg = toastHandler.obtainMessage(NAVIGATE);
        msg.obj = destination;
        toastHandler.sendMessage(msg);
    }

    /**
     * Forwarded to sendEvent, so it too is dropped unless Flurry is enabled.
     */
    @Override
    public void logEventWithParams(String eventName, String key, String value) {
        sendEvent(eventName, key, value);
    }

    @Override
    public void dispose() {

    }

    private final class ToastHandler extends Handler {

        public ToastHandler() {
        }

        /**
         * Only NAVIGATE is handled, and other message codes are ignored. msg.obj must be non-null,
         * since toString is called on it.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case NAVIGATE:
                    Toast.makeText(MainActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
            }
        }
    }

    /**
     * Message code shared by navigateTo and ToastHandler.
     */
    private static final int NAVIGATE = 1;

    @Override
    public void onBackPressed() {
        // While gameScreen handles it, the back press is consumed and the activity stays open.
        if (gameScreen.handleBackPressed()) return;
        super.onBackPressed();
    }
}
