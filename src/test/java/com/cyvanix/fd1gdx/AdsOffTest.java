package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Ads off from the main menu's ads button (AdsOffAppsScreen): for coins, or by installing the apps
 * that it lists.
 */
@RunWith(RobolectricTestRunner.class)
public class AdsOffTest extends AdAppTest {

    /**
     * Reads shouldSkipAds afresh on each call, so it can be passed to framesUntil as a condition
     * that is polled once per frame.
     */
    private boolean adsOff() throws Exception {
        return host.game().shouldSkipAds();
    }

    @Test
    public void withTooFewCoinsTheButtonSaysSoAndWithEnoughItTakesThemAndSwitchesAdsOff() throws Exception {
        startToMainMenu(true);
        tapTo("ads_bttn", "AdsOffAppsScreen");
        int coins = coins();
        tapTo("ads_off_per_power_bttn", "InfoDialog");
        assertTrue(host.describe(), host.describe().contains(host.game().getHost().localize("no_power")));
        tapTo("info_ok_bttn", "AdsOffAppsScreen");
        // With too few coins, the info dialog neither takes any coins nor changes the ads setting.
        assertEquals(coins, coins());
        assertFalse(adsOff());

        int price = host.game().getConfig().getAdsOffPowerPrice();
        // Tops the balance up by exactly the price, so with c coins before, there are c + price
        // before paying and c again after paying.
        assertTrue(host.game().getHost().addCoins(price));
        tapTo("ads_off_per_power_bttn", "ConfirmDialog");
        tapTo("confirm_yes_bttn", "AdsOffAppsScreen");
        assertEquals(coins, coins());
        assertTrue(adsOff());
    }

    @Test
    public void installingTheListedAppsSwitchesAdsOff() throws Exception {
        host.serveGameData("{group1AdsOffInstalls: 1, group2AdsOffInstalls: 1, group3AdsOffInstalls: 1, group4AdsOffInstalls: 1}");
        startToMainMenu(true);
        assertTrue(host.framesUntilGameData());
        tapTo("ads_bttn", "AdsOffAppsScreen");
        assertTrue(host.tap("promo_item"));
        assertFalse(adsOff());

        host.away(() -> host.install(SPOT_IT, "Spot It"));
        // The switch comes after the return from the install, so the test waits up to 60 frames
        // for it.
        assertTrue(host.framesUntil(this::adsOff, 60));
        assertTrue(host.describe(), host.describe().contains(host.game().getHost().localize("off")));
    }
}
