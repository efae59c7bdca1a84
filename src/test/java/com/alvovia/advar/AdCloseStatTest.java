package com.alvovia.advar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.vungle.publisher.VunglePub;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The interstitial through the SDK stand-ins, and its close statistic recorded by the ad server
 * stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdCloseStatTest extends AdTestBase {

    @Test
    public void anInterstitialsCloseIsRecordedOnTheServer() throws Exception {
        startAdServer();
        buildManagers();
        loadServerConfig();

        interstitialAd.start();
        assertTrue("no close recorded", waitFor(() -> adServer.getCloses().size() == 1, 10000));
        String close = adServer.getCloses().get(0);
        assertTrue(close, close.matches("com\\.cyvanix\\.fd1gdx\\?vendorId=(vu|cb|ab)&ivendorId=\\1"));
        assertTrue(adEvents.toString(), adEvents.contains("show") && adEvents.contains("dismiss"));
        assertTrue(host.events.toString(), host.events.contains("AdVarStat:close=" + close.substring(close.indexOf('=') + 1, close.indexOf('&'))));
    }

    @Test
    public void aFailingNetworkGivesWayToTheNext() throws Exception {
        VunglePub.unavailable = true;
        AdBuddiz.unavailable = true;
        startAdServer();
        buildManagers();
        loadServerConfig();

        interstitialAd.start();
        assertTrue("no chartboost close", waitFor(() -> adServer.getCloseCount("cb") == 1, 10000));
        assertEquals(0, adServer.getCloseCount("vu") + adServer.getCloseCount("ab"));
    }

    @Test
    public void whileAdsAreOffTheCloseSaysWhy() throws Exception {
        startAdServer();
        buildManagers();
        loadServerConfig();
        host.adsOff = true;

        interstitialAd.start();
        assertTrue("no close recorded", waitFor(() -> adServer.getCloses().size() == 1, 10000));
        assertEquals("com.cyvanix.fd1gdx?vendorId=si&ivendorId=si&p1=laf", adServer.getCloses().get(0));
        assertTrue(adEvents.toString(), !adEvents.contains("show"));
    }
}
