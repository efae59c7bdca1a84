package com.dalnetec.finddifferent.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.chartboost.sdk.Chartboost;
import com.dalnetec.finddifferent.GameResources;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;
import com.vungle.publisher.VunglePub;

import gameserver.AdServerHandler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * The interstitial between rounds, through MainActivity's InterstitialAdManager and the ad SDK
 * stand-ins: how each one ended reaches the ad server stand-in as a closeAd statistic, and while ads
 * are off the game's gate (handleInterstitialRequest) lets none show.
 */
@RunWith(RobolectricTestRunner.class)
public class AdCloseStatTest {
    private static final String CLOSE = "com\\.cyvanix\\.fd1gdx\\?vendorId=";

    private final GameDriver driver = new GameDriver();
    private AdServerHandler adServer;

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    private GameScreen startRound() throws Exception {
        return startRound(0);
    }

    /**
     * Starts a round with the server's game data giving that minimum delay between interstitials
     * (ms): a first run fetches the data, the app opened again runs with it.
     */
    private GameScreen startRound(int minInterstitialDelay) throws Exception {
        driver.host.serveGameData("{minInterstitialDelay: " + minInterstitialDelay + "}");
        driver.startToMainMenu();
        assertTrue(driver.host.framesUntilGameData());
        driver.host.restart();
        driver.waitFor("MainMenuScreen");
        adServer = driver.host.adServer();
        return driver.openRound("bttn_play_easy");
    }

    /**
     * Finds the difference of the open round, lets the next one open and the closes of the
     * interstitial the game's timer asks for reach the server (the stand-ins close it at once);
     * returns them.
     */
    private List<String> winRound(GameScreen screen) throws Exception {
        int before = adServer.getCloses().size();
        driver.tapDifference(screen);
        driver.waitForRound(screen, screen.getCurrentRound().getIdx() + 1);
        driver.host.framesUntil(() -> adServer.getCloses().size() > before, 300);
        driver.host.frames(30);
        List<String> closes = adServer.getCloses();
        assertTrue("no close", closes.size() > before);
        return closes.subList(before, closes.size());
    }

    @Test
    public void anInterstitialsCloseReachesTheServerAndWhileAdsAreOffNoneShows() throws Exception {
        GameScreen screen = startRound();

        for (String close : winRound(screen)) {
            assertTrue(close, close.matches(CLOSE + "(vu|cb|ab)&ivendorId=\\1"));
        }

        // ads off (as after enough promoted apps were installed): the next win shows none
        GameResources.commonStorage.getSto().setAdsOff(true);
        winRoundShowingNone(screen);
    }

    /** Finds the difference of the open round and lets the next one open: no interstitial shows. */
    private void winRoundShowingNone(GameScreen screen) throws Exception {
        int before = adServer.getCloses().size();
        driver.tapDifference(screen);
        driver.waitForRound(screen, screen.getCurrentRound().getIdx() + 1);
        driver.host.frames(60);
        assertEquals(adServer.getCloses().toString(), before, adServer.getCloses().size());
    }

    @Test
    public void roundsWonWithinTheMinimumDelayShowNoInterstitialAndTheFirstAfterItShowsOne() throws Exception {
        GameScreen screen = startRound(15000);

        winRoundShowingNone(screen);
        assertTrue(driver.host.framesUntil(() -> driver.game().getInterstitialTimer().isTimeToShow(), 1200));
        winRound(screen);
        // the delay runs again from the one shown
        winRoundShowingNone(screen);
    }

    @Test
    public void whenEveryNetworkFailsEachIsTriedAndTheCloseSaysSo() throws Exception {
        VunglePub.unavailable = true;
        Chartboost.unavailable = true;
        AdBuddiz.unavailable = true;
        GameScreen screen = startRound();

        List<String> closes = winRound(screen);
        // each attempt is closed by the next one ("wnc"), the third by the failure
        Set<String> tried = new TreeSet<>();
        int failures = 0;
        for (String close : closes) {
            assertTrue(close, close.matches(CLOSE + "si&ivendorId=(vu|cb|ab)&p1=(wnc|fail)&p2=\\2_\\1"));
            tried.add(close.replaceAll(".*_", ""));
            failures += close.contains("p1=fail") ? 1 : 0;
        }
        assertEquals("[ab, cb, vu]", tried.toString());
        assertEquals(closes.toString(), closes.size(), 3 * failures);
    }
}
