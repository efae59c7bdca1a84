/*
 * Exercises the game core that the Robolectric application hands out: its embedded packs and
 * rounds, progress saved and read back, stars, pack unlocking, and downloads from a GameServer.
 * setUp fetches the application and points libGDX's file access at its assets before any pack is
 * read. openPack sets easy difficulty and the current pack, and findInFirstRounds writes progress
 * through saveLevelPackSD. One server runs for the whole class, and await pumps the main looper so
 * that answers to version checks and downloads arrive while a test waits.
 */
package com.dalnetec.finddifferent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Round;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.DefaultAndroidFiles;
import com.cyvanix.fd1gdx.AppHost;
import com.cyvanix.fd1gdx.FDAndroidApplication;
import com.dalnetec.finddifferent.GameConfig.Difficulty;
import com.dalnetec.finddifferent.levelpack.storage.Level;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import gameserver.GameServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The core as FDAndroidApplication builds it: embedded packs, saved progress, stars, unlocking and
 * downloads from the game server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class FindDifferentGameConfigTest {

    /**
     * The integer form of the easy difficulty, which the core's methods take as a key for rounds,
     * progress and stars.
     */
    private static final int EASY = Difficulty.EASY.getValue();

    private FDAndroidApplication app;
    /**
     * Static, so one server answers every test in the class between startServer and stopServer.
     */
    private static GameServer server;

    /** Up before the app starts, whose first version check then reaches it. */
    @After
    public void tearDown() throws Exception {
        AppHost.endProcess();
    }

    @BeforeClass
    public static void startServer() throws Exception {
        server = new GameServer();
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        // The application Robolectric created for this test, cast to the game's own class to reach
        // its core.
        app = (FDAndroidApplication) RuntimeEnvironment.getApplication();
        // the files libGDX's Android backend sets up when the game starts
        Gdx.files = new DefaultAndroidFiles(app.getAssets(), app, true);
    }

    private FindDifferentGameConfig openPack(String packId) {
        FindDifferentGameConfig core = app.getCore();
        core.setDifficulty(EASY);
        core.setCurrentLevelPackId(packId);
        return core;
    }

    /** Finds the difference of the first rounds and saves the pack as the rounds screen does. */
    private void findInFirstRounds(FindDifferentGameConfig core, String packId, int count) {
        // Every round's LevelSD goes into the saved pack, found or not, so the save covers the
        // whole pack; with count 5, rounds 0 to 4 are marked found.
        List<Round<Level, LevelSD>> rounds = openPack(packId).loadLevelPackRounds(packId, EASY);
        LevelPackSD<LevelSD> sd = new LevelPackSD<LevelSD>();
        for (Round<Level, LevelSD> round : rounds) {
            if (round.getIdx() < count) {
                round.getLevelSD().setDifferenceFound(EASY);
            }
            sd.addLevelSD(round.getLevelSD());
        }
        core.saveLevelPackSD(sd);
    }

    /** Lets the main looper deliver answers until done or about the given time has passed. */
    private static void await(BooleanSupplier done, int millis) throws InterruptedException {
        // At most millis / 25 passes, so 5000 gives up to 200 passes of about 25 ms each, ending
        // early once done holds; idling the looper delivers posted callbacks, and the sleep gives
        // background work time to post them.
        for (int i = 0; i < millis / 25 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }

    @Test
    public void loadsAnEmbeddedPackAndItsRounds() {
        FindDifferentGameConfig core = openPack("fd_1");
        // The core knows three packs, and fd_1 is one of the embedded ones.
        assertEquals(3, core.getLevelPacks2().size());
        assertTrue(core.isEmbeddedLevelPack("fd_1"));

        List<Round<Level, LevelSD>> rounds = core.loadLevelPackRounds("fd_1", EASY);
        assertEquals(10, rounds.size());
        Round<Level, LevelSD> first = rounds.get(0);
        assertFalse(first.isExternal());
        assertEquals("bg_1.png", first.getLevel().getBg());
        assertEquals("one item per difficulty", 3, first.getLevel().getItems().size());
        assertFalse(first.getLevelSD().isDifferenceFound(EASY));
    }

    @Test
    public void progressAndStarsAreReadBackAfterARestart() {
        FindDifferentGameConfig core = openPack("fd_1");
        findInFirstRounds(core, "fd_1", 5);
        core.setCurrentRound(5);

        // A second onCreate builds a new core, as assertNotSame checks, so whatever it reports
        // must be read back from saved data.
        app.onCreate();
        FindDifferentGameConfig restarted = openPack("fd_1");
        assertNotSame(core, restarted);

        LevelPackSD<LevelSD> sd = restarted.loadLevelPackSD("fd_1", EASY);
        assertTrue(sd.getLevelsSavedData().get(4).isDifferenceFound(EASY));
        assertFalse(sd.getLevelsSavedData().get(5).isDifferenceFound(EASY));
        assertEquals(5, restarted.getCurrentRound());
        // Five of ten rounds found gives "5/10" and one star; all ten give three stars in
        // theNextPackUnlocksByStars.
        assertEquals("5/10", restarted.roundCompletedKey("fd_1", EASY));
        assertEquals(1, restarted.getStarsForPackId("fd_1", EASY));
        assertEquals("other difficulties keep their own progress", 0,
                restarted.getStarsForPackId("fd_1", Difficulty.HARD.getValue()));
    }

    @Test
    public void unreadableSavedProgressOpensThePackAfreshAndNoLevelsMeanNoProgress() {
        FindDifferentGameConfig core = openPack("fd_1");
        // The saved-data key is "lp_saved_data_", the pack id, "-" and the difficulty; "[" is an
        // unterminated JSON array, so reading it cannot succeed and the pack must open with
        // nothing found.
        core.getPrefs().putString("lp_saved_data_fd_1-" + EASY, "[").commit();

        List<Round<Level, LevelSD>> rounds = core.loadLevelPackRounds("fd_1", EASY);
        assertEquals(10, rounds.size());
        assertFalse(rounds.get(0).getLevelSD().isDifferenceFound(EASY));
        assertEquals("0/10", core.roundCompletedKey("fd_1", EASY));
        // An empty list of levels must give progress 0 rather than failing.
        assertEquals(0f, core.getProgressCalculator().calculateProgress(new ArrayList<LevelSD>()), 0f);
    }

    @Test
    public void theNextPackUnlocksByStars() {
        FindDifferentGameConfig core = openPack("fd_1");
        // Indexes 1 and 2 are the packs that follow fd_1 in the core's list.
        LevelPack second = core.getLevelPack(1);
        LevelPack third = core.getLevelPack(2);
        assertTrue(core.isLockedFor(second, EASY));

        findInFirstRounds(core, "fd_1", 10);
        // Three stars on easy unlock both following packs for easy only; normal keeps its own zero
        // stars and stays locked.
        assertEquals(3, core.getTotalStars(EASY));
        assertFalse(core.isLockedFor(second, EASY));
        assertFalse(core.isLockedFor(third, EASY));
        assertTrue(core.isLockedFor(second, Difficulty.NORMAL.getValue()));
    }

    @Test
    public void aPackIsDownloadedFromTheGameServer() throws Exception {
        FindDifferentGameConfig core = app.getCore();

        // The version answer arrives asynchronously, so the test waits until a latest version is
        // set.
        core.checkVersion(true);
        await(() -> core.getLatestVersion() != null, 5000);
        assertEquals("the server holds packs 4 and 5", 5, core.getUpdateCount());
        assertEquals(2, core.countPacksToDownload());
        assertTrue(core.isStoreAvailable());

        // Downloading also completes asynchronously; the await polls for up to five seconds until
        // fd_4 counts as downloaded, and its rounds then load as external.
        core.downloadLevelPack(core.buildDownloadUrl("fd_4"), core.getServerInfoHolder(), "fd_4", "#4");
        await(() -> core.isLevelPackDownloaded2("fd_4"), 5000);
        assertTrue(core.isLevelPackDownloaded2("fd_4"));
        List<Round<Level, LevelSD>> rounds = core.loadLevelPackRounds("fd_4", EASY);
        assertEquals(10, rounds.size());
        assertTrue(rounds.get(0).isExternal());

        // a stopped download drops its late answer
        core.downloadLevelPack(core.buildDownloadUrl("fd_5"), core.getServerInfoHolder(), "fd_5", "#5");
        // Stopping removes the download's info at once; the one-second wait lets any late answer
        // arrive, and fd_5 must still not count as downloaded.
        core.stopDownload("fd_5");
        assertNull(core.getDownloadInfoByLevelPackId("fd_5"));
        await(() -> false, 1000);
        assertFalse(core.isLevelPackDownloaded2("fd_5"));
    }
}
