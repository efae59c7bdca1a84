package com.alvovia.advar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.dalnetec.finddifferent.GameConfig.DefaultConfig;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.sun.net.httpserver.HttpServer;
import com.vungle.publisher.VunglePub;
import com.alvovia.ads.events.AdEventListener;
import com.alvovia.advar.core.AdManager;
import com.alvovia.advar.core.AdShowCallback;
import com.alvovia.advar.core.AdVarStatLogger;
import com.alvovia.advar.core.RewardedVideoManager;
import com.alvovia.advar.core.interstitial.InterstitialAdManager;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager;
import com.alvovia.coins.RewardManagerImpl;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.request.RequestRunner;
import com.alvovia.core.PreferencesProvider;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import gameserver.AdServerHandler;

/**
 * Builds the ad managers the way MainActivity's callback does, with AdTestHost in MainActivity's
 * place, and runs the ad server stand-in on the settings' host and port when a test asks for it.
 */
abstract class AdTestBase {
    Context context;
    Activity activity;
    DefaultConfig settings;
    AdTestHost host;
    PreferencesProvider dataStore;
    String language = "en";

    HttpServer server;
    AdServerHandler adServer;

    RewardManager coinsStore;
    AdManager adManager;
    AdVarStatLogger promoManager;
    InterstitialAdManager interstitialAd;
    RewardedVideoManager rewardedVideoAd;

    final List<Map<String, RewardData.RewardAppData>> rewardsApplied = new ArrayList<>();
    final List<String> shownResults = new ArrayList<>();
    final List<String> adEvents = new ArrayList<>();

    @Before
    public void setUpHost() throws Exception {
        context = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // one request queue per test, made for this test's application
        Field instance = RequestRunner.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        RequestRunner.init(context);
        settings = new DefaultConfig();
        host = new AdTestHost(context, settings);
        dataStore = MemoryPreferences.provider();
        VunglePub.unavailable = false;
        AdBuddiz.unavailable = false;
        AdBuddiz.RewardedVideo.unavailable = false;
        Chartboost.unavailable = false;
        // the SDK stand-in keeps its listeners for the process; drop those of earlier tests
        Field listeners = VunglePub.class.getDeclaredField("listeners");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(VunglePub.getInstance())).clear();
    }

    @After
    public void stopServer() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    void startAdServer() throws Exception {
        adServer = new AdServerHandler(new File("stubs/gameserver/data/ads"),
                File.createTempFile("closeAd", ".log"));
        server = HttpServer.create(new InetSocketAddress(DefaultConfig.SERVER_HOST,
                Integer.parseInt(DefaultConfig.SERVER_PORT)), 0);
        server.createContext(settings.getServer1Path(), adServer);
        server.start();
    }

    LocaleProvider locale() {
        return new LocaleProvider() {
            @Override
            public String getLanguage() {
                return language;
            }

            @Override
            public String getLanguage(boolean b) {
                return language;
            }
        };
    }

    /**
     * The managers of MainActivity's callback, in its order and with its arguments.
     */
    void buildManagers() {
        coinsStore = new RewardManagerImpl("advar_reward_prefs", dataStore,
                rewards -> rewardsApplied.add(rewards), host.packages, host);
        adManager = new AdManager(context, host, locale(), dataStore, coinsStore,
                RequestRunner.getInstance(), true, settings.getBannerInterval(), settings.getRewardInterval(),
                settings, type -> false);
        promoManager = new AdVarStatLogger(host.getVersionName(), RequestRunner.getInstance(), host, host, settings);
        interstitialAd = new InterstitialAdManager(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL,
                activity, adManager, settings, null, promoManager,
                host, "data/promo/", eventRecorder(), false, (status, placement) -> { }, ResizeMode.SKIP);
        adManager.addManagerListener(interstitialAd);
        rewardedVideoAd = new RewardedVideoManager(activity, PlacementId.GAME_DEFAULT_REWARDED_VIDEO,
                adManager, null, settings, interstitialAd, showRecorder());
        interstitialAd.setRewardedVideoManager(rewardedVideoAd);
    }

    AdShowCallback showRecorder() {
        return (placementId, adType, reward, success) ->
                shownResults.add(placementId.getValue() + " " + adType.getValue() + " " + reward + " " + success);
    }

    AdEventListener eventRecorder() {
        return new AdEventListener() {
            @Override public void onAdShow() { adEvents.add("show"); }
            @Override public void onAdSuccess() { adEvents.add("success"); }
            @Override public void onAdError() { adEvents.add("error"); }
            @Override public void onAdReady() { adEvents.add("ready"); }
            @Override public void onAdDismiss() { adEvents.add("dismiss"); }
            @Override public void onAdClick() { adEvents.add("click"); }
            @Override public void onAdImpression() { adEvents.add("impression"); }
        };
    }

    /**
     * Loads the config from the ad server stand-in and waits for it.
     */
    void loadServerConfig() {
        final boolean[] changed = {false};
        adManager.addManagerListener(manager -> changed[0] = true);
        adManager.reload();
        if (!waitFor(() -> changed[0], 10000)) {
            throw new AssertionError("no ad config from the ad server stand-in");
        }
    }

    /**
     * Lets the main looper run (answers of the request queue arrive there) until the condition
     * holds or the time is up.
     */
    boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    void installPackage(String packageName, String label) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(context.getPackageManager()).installPackage(info);
    }

    static boolean isVideoNetwork(AdNetwork adType) {
        return adType == AdNetwork.VUNGLE || adType == AdNetwork.CHARTBOOST || adType == AdNetwork.ADBUDDIZ;
    }
}
