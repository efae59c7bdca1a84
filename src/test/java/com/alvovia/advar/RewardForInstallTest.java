package com.alvovia.advar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager.RewardType;
import com.alvovia.coins.RewardManagerImpl;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.core.Identity;
import com.alvovia.crypto.ImageNode;
import com.alvovia.crypto.MovieClip;
import com.alvovia.core.Languages.AppLocale;
import com.alvovia.locale.LocaleManager;
import com.alvovia.locale.LocaleRules;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Rewards for installing a promoted app: the promo queues the reward, and the coins come once the
 * package manager has the package.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class RewardForInstallTest extends AdTestBase {

    private static final String SPOT_IT = "com.example.promo.spotit";

    @Test
    public void coinsComeOnceThePromotedAppIsInstalled() {
        buildManagers();
        assertEquals(0, coinsStore.waitForReward(SPOT_IT, 50, null, "def_b", RewardType.COINS));
        coinsStore.checkWaitingRewards();
        assertTrue(rewardsApplied.isEmpty());

        installPackage(SPOT_IT, "Spot It");
        coinsStore.checkWaitingRewards();
        assertEquals(1, rewardsApplied.size());
        RewardData.RewardAppData reward = rewardsApplied.get(0).get(SPOT_IT);
        assertEquals(50, reward.getReward());
        assertEquals("Spot It", reward.getTitle());
        assertEquals("def_b", reward.getWhere());
        assertEquals(RewardType.COINS, reward.getRewardTypeE(RewardType.UNKNOWN));

        // given once: a second check and a second offer give nothing more
        coinsStore.checkWaitingRewards();
        assertEquals(1, rewardsApplied.size());
        assertEquals(1, coinsStore.waitForReward(SPOT_IT, 50, null, "def_b", RewardType.COINS));
        assertEquals(1, new RewardManagerImpl("advar_reward_prefs", dataStore, null, host.packages, host).getRewardedCount());
    }

    @Test
    public void theExitPromosYesQueuesItsRewardAndOpensTheStore() throws Exception {
        startAdServer();
        buildManagers();
        loadServerConfig();

        final List<String> opened = new ArrayList<>();
        final List<String> promos = new ArrayList<>();
        final List<String> ran = new ArrayList<>();
        DialogManager exitDialogAd = new DialogManager(PlacementId.EXIT_GAME_TEXT_DIALOG, adManager,
                RewardType.COINS, storeOpener(opened), "data/promo/", new DialogCallback() {
            @Override
            public void onPromoReady(String title, String body, int reward, DialogManager dialog) {
                promos.add(title + "|" + body + "|" + reward);
            }

            @Override
            public void onImageLoaded(Texture imageTexture) {
            }
        }, settings, false, (status, placement) -> ran.add("error " + status), ResizeMode.SKIP);
        exitDialogAd.setLocale(englishLocale());

        useLocalFiles();
        assertEquals(AdNetwork.SELF_GAME, exitDialogAd.tryShow(false, () -> ran.add("ok"), () -> ran.add("cancel")).getAdType());
        assertEquals("[Get 50 coins!|Install Spot It and get 50 coins.|50]", promos.toString());
        // the promo icon comes from the ad server into the promo cache
        File icon = new File(context.getFilesDir(), "cache_avp/i_spot.png");
        assertTrue("icon not cached", waitFor(icon::isFile, 10000));
        assertArrayEquals(Files.readAllBytes(new File("stubs/gameserver/data/ads/resource/i_spot.png").toPath()),
                Files.readAllBytes(icon.toPath()));

        AdsHandler answers = exitDialogAd;
        assertTrue(answers.applyReward());
        assertEquals("[" + SPOT_IT + "]", opened.toString());
        assertEquals("[ok]", ran.toString());
        Map<String, RewardData.RewardAppData> waiting = coinsStore.getRewardData().getWaiting();
        assertEquals(50, waiting.get(SPOT_IT).getReward());

        answers.cancel();
        assertEquals("[ok, cancel]", ran.toString());

        installPackage(SPOT_IT, "Spot It");
        coinsStore.checkWaitingRewards();
        assertEquals(50, rewardsApplied.get(0).get(SPOT_IT).getReward());
        assertEquals("Spot It", rewardsApplied.get(0).get(SPOT_IT).getTitle());
    }

    @Test
    public void aTapOnTheSelfPromoBannerQueuesItsReward() throws Exception {
        startAdServer();
        buildManagers();
        loadServerConfig();
        useLocalFiles();

        final List<String> opened = new ArrayList<>();
        final List<String> errors = new ArrayList<>();
        BannerManager bannerAd = new BannerManager(adManager, PlacementId.GAME_DEFAULT_BANNER,
                PlacementId.GAME_DEFAULT_BANNER, RewardType.NOTHING, storeOpener(opened), "data/promo/",
                settings, false, (status, placement) -> errors.add(status + " " + placement), ResizeMode.SKIP);
        adManager.addManagerListener(bannerAd);
        bannerAd.setLocale(englishLocale());
        // the banner's scene: the clip "promo_banner_view" whose first child is the image
        MovieClip scene = new MovieClip();
        MovieClip bannerView = new MovieClip();
        bannerView.setName("promo_banner_view");
        bannerView.getChildren().add(new ImageNode());
        scene.getChildren().add(bannerView);

        bannerAd.attachView(scene);
        assertFalse(scene.getActor().isVisible());
        // as the game shows it (onLoadAssets)
        bannerAd.setAdTypeEnabled(null, true);
        assertTrue(scene.getActor().isVisible());
        // en gets the en banner of the promo for all languages
        File image = new File(context.getFilesDir(), "cache_avp/b_spot_en.png");
        assertTrue("banner image not cached", waitFor(image::isFile, 10000));

        scene.getActor().fire(new ChangeListener.ChangeEvent());
        assertEquals("[" + SPOT_IT + "]", opened.toString());
        assertEquals("[]", errors.toString());
        assertEquals(30, coinsStore.getRewardData().getWaiting().get(SPOT_IT).getReward());

        installPackage(SPOT_IT, "Spot It");
        coinsStore.checkWaitingRewards();
        assertEquals(30, rewardsApplied.get(0).get(SPOT_IT).getReward());

        // once rewarded, a tap is refused (status 1) and reported to the game
        scene.getActor().fire(new ChangeListener.ChangeEvent());
        assertEquals("[1 GAME_DEFAULT_BANNER]", errors.toString());

        // as the game hides it (onUnloadAssets)
        bannerAd.setAllEnabled(true);
        assertFalse(scene.getActor().isVisible());
    }

    @After
    public void dropGdx() {
        Gdx.app = null;
        Gdx.files = null;
    }

    static Identity storeOpener(final List<String> opened) {
        return new Identity() {
            @Override public String getShareUrl() { return null; }
            @Override public void openStore(String name) { opened.add(name); }
            @Override public void openDefaultUrl() { }
            @Override public void openUrl(String key) { }
        };
    }

    LocaleManager englishLocale() {
        LocaleRules rules = new LocaleRules() {
            @Override public Map<AppLocale, Integer> getFrameCounts() { return null; }
            @Override public Map<AppLocale, AppLocale> getLocaleOverrides() { return null; }
            @Override public boolean isSupported(LocaleScope scope, AppLocale loc) { return loc != null; }
            @Override public AppLocale getDefaultLocale(LocaleScope scope) { return AppLocale.EN; }
        };
        return new LocaleManager(new MemoryPreferences(), rules, locale(), key -> key, "!missed_text!");
    }

    /**
     * libGDX's files on the app's storage, and a libGDX app that runs posted work at once (a
     * texture can't be made without GL; that failure is dropped).
     */
    void useLocalFiles() {
        Gdx.files = new DefaultAndroidFiles(context.getAssets(), activity, false);
        Gdx.app = (com.badlogic.gdx.Application) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{com.badlogic.gdx.Application.class}, (proxy, method, args) -> {
                    if (method.getName().equals("postRunnable")) {
                        try {
                            ((Runnable) args[0]).run();
                        } catch (Throwable e) {
                            // no GL here
                        }
                    }
                    return null;
                });
    }
}
