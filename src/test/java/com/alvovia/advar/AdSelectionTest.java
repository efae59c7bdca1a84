package com.alvovia.advar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.alvovia.advar.core.AdManager;
import com.alvovia.advar.core.NameHolder;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.request.RequestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.EnumSet;
import java.util.HashMap;
import java.util.Map;

/**
 * The choice of a placement's ad: by weight among the parts the network, SDK range, locale rule,
 * installed apps and the game's allowance admit; from the ad server's config, from the cache, and
 * from the local default while the server is down.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdSelectionTest extends AdTestBase {

    private static final String BANNERS = "{\"appId\":\"test\",\"blocks\":{\"def_b\":{\"probability\":100,\"type\":\"banner\",\"parts\":["
            + "{\"adType\":\"sg\",\"id\":\"a\",\"weight\":3,\"packageId\":\"com.example.a\",\"loc\":{\"locs\":[\"en\"],\"locType\":\"in\"}},"
            + "{\"adType\":\"sg\",\"id\":\"b\",\"weight\":1,\"packageId\":\"com.example.b\"},"
            + "{\"adType\":\"sg\",\"id\":\"c\",\"weight\":50,\"packageId\":\"com.example.c\",\"minSdk\":99},"
            + "{\"adType\":\"fl\",\"id\":\"d\",\"weight\":50},"
            + "{\"adType\":\"sg\",\"id\":\"e\",\"weight\":50,\"packageId\":\"com.example.e\",\"loc\":{\"locs\":[\"EN\"],\"locType\":\"out\"}}"
            + "]}}}";

    private Map<String, Integer> countBanners(int draws) {
        Map<String, Integer> counts = new HashMap<>();
        for (int i = 0; i < draws; i++) {
            AdPart part = adManager.selectAd(PlacementId.GAME_DEFAULT_BANNER, null, ResizeMode.SKIP, false, 1f, 1f, null, null);
            String id = part.getAdType() == AdNetwork.SITE ? "site" : part.getId();
            counts.merge(id, 1, Integer::sum);
        }
        return counts;
    }

    @Test
    public void picksByWeightAmongTheAllowedSdkAndLocaleParts() {
        host.localConfigJson = BANNERS;
        buildManagers();

        // en: "a" (weight 3, only en) and "b" (weight 1); "c" needs SDK 99, FLURRY is not allowed,
        // "e" is for all but en
        Map<String, Integer> counts = countBanners(4000);
        assertEquals(counts.toString(), 2, counts.size());
        double shareOfA = counts.get("a") / 4000.0;
        assertTrue("a:b should be 3:1, was " + counts, shareOfA > 0.70 && shareOfA < 0.80);

        // ru: "b" (1) and "e" (50)
        language = "ru";
        counts = countBanners(2000);
        assertEquals(counts.toString(), 2, counts.size());
        assertTrue(counts.toString(), counts.get("e") > counts.get("b") * 10);
    }

    @Test
    public void leavesOutInstalledAppsSkippedNetworksAndDisallowedPlacements() {
        host.localConfigJson = BANNERS;
        buildManagers();
        installPackage("com.example.a", "A");
        assertEquals("{b=500}", countBanners(500).toString());

        host.localConfigJson = null;
        buildManagers();
        for (int i = 0; i < 100; i++) {
            AdPart part = adManager.selectAd(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL,
                    EnumSet.of(AdNetwork.VUNGLE, AdNetwork.CHARTBOOST), ResizeMode.SKIP, false, 1f, 1f, null, null);
            assertEquals(AdNetwork.ADBUDDIZ, part.getAdType());
        }

        // while ads are off the game does not allow the interstitial: no ad, and why
        host.adsOff = true;
        NameHolder reason = new NameHolder(null);
        AdPart part = adManager.selectAd(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, null, ResizeMode.SKIP, false, 1f, 1f, null, reason);
        assertEquals(AdNetwork.SITE, part.getAdType());
        assertEquals("laf", reason.getValue());

        // a placement without a block has no ad either
        assertEquals(AdNetwork.SITE, adManager.selectAd(PlacementId.MAIN_MENU_BANNER, null, ResizeMode.SKIP, false, 1f, 1f, null, null).getAdType());
    }

    @Test
    public void usesTheLocalDefaultWhileTheAdServerIsDown() {
        buildManagers();
        adManager.reload();
        waitFor(() -> false, 1500);

        assertEquals(host.getVersionName(), adManager.getVarData().getAppId());
        AdPart part = adManager.selectAd(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, null, ResizeMode.SKIP, false, 1f, 1f, null, null);
        assertTrue(part.toString(), isVideoNetwork(part.getAdType()));
        assertEquals(AdNetwork.SITE, adManager.selectAd(PlacementId.EXIT_GAME_TEXT_DIALOG, null, ResizeMode.SKIP, false, 1f, 1f, null, null).getAdType());
    }

    @Test
    public void takesTheAdServersConfigAndKeepsItForTheNextStart() throws Exception {
        startAdServer();
        buildManagers();
        loadServerConfig();

        assertEquals("fd1gdx", adManager.getVarData().getAppId());
        AdPart part = adManager.selectAd(PlacementId.EXIT_GAME_TEXT_DIALOG, null, ResizeMode.SKIP, false, 1f, 1f, null, null);
        assertTrue(part.toString(), part instanceof AdSelfPromoDialogPart);
        assertEquals("com.example.promo.spotit", ((AdSelfPromoDialogPart) part).getPackageId());
        // a block given by alias gets the parts of the block it names
        assertEquals(2, adManager.getAdBlock(PlacementId.ADS_OFF_APPS_LIST).getParts().size());

        stopServer();
        AdManager next = new AdManager(context, host, locale(), dataStore, coinsStore,
                RequestRunner.getInstance(), true, true, settings.getRewardInterval(), settings, type -> false);
        assertEquals("fd1gdx", next.getVarData().getAppId());
        AdPart cached = next.selectAd(PlacementId.EXIT_GAME_TEXT_DIALOG, null, ResizeMode.SKIP, false, 1f, 1f, null, null);
        assertEquals("en", ((AdSelfPromoDialogPart) cached).getDefaultLoc());
        assertNotNull(next.getAdBlock(PlacementId.GAME_DEFAULT_REWARDED_VIDEO));
        assertFalse(next.isAdvertiseIdInited());
    }
}
