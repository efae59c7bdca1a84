package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.ads.storage.v2.AdPart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;
import java.util.TreeMap;

/**
 * The ad of a placement, as MainActivity's AdManager picks it: from the ad server stand-in's config
 * (stubs/gameserver/data/ads/config/fd1gdx.json), or from MainActivity.getAdVarData while the server
 * is down.
 */
@RunWith(RobolectricTestRunner.class)
public class AdSelectionTest extends AdAppTest {

    /** How often each ad (its id, or its network when it has none) is picked in that many draws. */
    private Map<String, Integer> draws(PlacementId placement, int count) {
        Map<String, Integer> result = new TreeMap<>();
        for (int i = 0; i < count; i++) {
            AdPart part = app.adManager.selectAd(placement, null, ResizeMode.SKIP, false, 1f, 1f, null, null);
            result.merge(part.getId() != null ? part.getId() : part.getAdType().getValue(), 1, Integer::sum);
        }
        return result;
    }

    @Test
    public void picksByWeightAmongThePartsTheLocaleSdkAndInstalledAppsAdmit() throws Exception {
        startToMainMenu(true);
        assertTrue(host.framesUntil(() -> "fd1gdx".equals(app.adManager.getVarData().getAppId()), 300));

        // the interstitial's networks by their weights 30:40:30
        Map<String, Integer> interstitials = draws(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, 3000);
        assertEquals(interstitials.toString(), "[ab, cb, vu]", interstitials.keySet().toString());
        assertEquals(interstitials.toString(), 0.3, interstitials.get("vu") / 3000.0, 0.04);
        assertEquals(interstitials.toString(), 0.4, interstitials.get("cb") / 3000.0, 0.04);
        // in English the banner is Spot It's: the Words banner is for Russian only, the classic
        // Spot It one for SDK 20 and older
        assertEquals("{b_spot=200}", draws(PlacementId.GAME_DEFAULT_BANNER, 200).toString());

        // once the user has Spot It, it is promoted no more
        host.install(SPOT_IT, "Spot It");
        host.game().relayout();
        assertEquals("{si=200}", draws(PlacementId.GAME_DEFAULT_BANNER, 200).toString());
    }

    @Test
    public void whileTheAdServerIsDownMainActivitysDefaultConfigIsUsed() throws Exception {
        startToMainMenu(false);
        host.frames(60);

        assertEquals(app.getVersionName(), app.adManager.getVarData().getAppId());
        // its interstitial networks (15:20:50) and no banner block
        assertEquals("[ab, cb, vu]", draws(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, 500).keySet().toString());
        assertEquals("{si=50}", draws(PlacementId.GAME_DEFAULT_BANNER, 50).toString());
    }
}
