/*
 * Drives the app through the screens the way a player would, using one GameDriver per test. Every
 * test starts at the main menu, taps controls by name and waits for named screens, then checks
 * three things against the values the profile gave before the taps: the coins, the saved level
 * data and the on-screen texts. Coin checks are made relative to those earlier readings, so the
 * tests do not depend on the starting balance or prices. After each test the driver is stopped.
 */
package com.dalnetec.finddifferent.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvovia.crypto.MovieClip;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.cyvanix.fd1gdx.AppHost;
import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig.Difficulty;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The play of the game as the app builds it: from the main menu through the difficulty and
 * levels screens to a round, finding (and missing) its difference, to the end of the pack.
 */
@RunWith(RobolectricTestRunner.class)
public class GameFlowTest {
    /**
     * JUnit 4 makes a new instance for each test method, so each test gets its own driver and app.
     */
    private final GameDriver driver = new GameDriver();

    /**
     * JUnit runs this even when the test failed, so a failed test still stops its app before the
     * next one starts.
     */
    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    @Test
    public void aTapOnTheDifferenceFindsItSavesTheProgressAndOpensTheNextRound() throws Exception {
        driver.startToMainMenu();
        GameScreen screen = driver.openRound("bttn_play_easy");
        FindDifferentGameConfig profile = driver.profile();
        assertEquals(Difficulty.EASY, screen.difficulty);
        // An easy round is laid out as a 2 by 2 array of tiles.
        assertEquals(2, screen.tiles.length);
        assertEquals(2, screen.tiles[0].length);
        assertEquals(0, screen.getCurrentRound().getIdx());
        assertEquals(profile.localize("level_number") + " 1-1", screen.levelProgressText.getText());
        // The coins, reward and child count are read before the tap, so the checks below compare
        // against them rather than against fixed numbers.
        int coins = profile.getCoins();
        int reward = driver.game().getConfig().getFoundReward();
        // The child count of the first tile's parent group is kept to check later that the next
        // round's cell does not pile up on the old one.
        int cellChildren = ((Group) screen.tiles[0][0].parentGroup).getChildren().size;

        driver.tapDifference(screen);

        assertTrue(screen.getCurrentRound().isFinished());
        assertTrue(screen.getCurrentRound().getLevelSD().isDifferenceFound(Difficulty.EASY.getValue()));
        assertEquals(coins + reward, profile.getCoins());
        driver.waitForRound(screen, 1);
        // The next round reuses the same GameScreen instance instead of pushing a new screen.
        assertSame(screen, driver.host.top());
        assertEquals(profile.localize("level_number") + " 1-2", screen.levelProgressText.getText());
        // The new round's cell replaces the last round's.
        assertEquals(cellChildren, ((Group) screen.tiles[0][0].parentGroup).getChildren().size);
        // The completed round also pays its own balance.
        assertEquals(coins + reward + profile.getRoundCount(), profile.getCoins());
        // The saved pack is reloaded by pack id and difficulty value, so these checks read storage
        // rather than the live round. Level 0 is found, level 1 is not yet, and the current round
        // is 1.
        LevelPackSD<LevelSD> saved = profile.loadLevelPackSD(profile.getCurrentLevelPackId(), Difficulty.EASY.getValue());
        assertTrue(saved.getLevelsSavedData().get(0).isDifferenceFound(Difficulty.EASY.getValue()));
        assertFalse(saved.getLevelsSavedData().get(1).isDifferenceFound(Difficulty.EASY.getValue()));
        assertEquals(1, profile.getCurrentRound());

        driver.tapTo("back_bttn", "LevelsScreen");
        // describe() is only the failure message; the list counts one found difference out of the
        // pack's ten.
        assertTrue(driver.host.describe(), driver.shows("1/10"));
    }

    @Test
    public void tapsElsewhereFindNothingAndThreeQuickOnesCostCoins() throws Exception {
        driver.startToMainMenu();
        GameScreen screen = driver.openSecondRound();
        FindDifferentGameConfig profile = driver.profile();
        int coins = profile.getCoins();
        int[] difference = driver.difference(screen);

        driver.tapAwayFromDifference(screen);
        // The spot of the difference in a picture that does not have it.
        driver.tapPicture(screen, driver.unchangedCell(screen), difference[0], difference[1]);

        // Two misses so far cost nothing, and the round and screen stay as they were.
        assertFalse(screen.getCurrentRound().isFinishedOrSkipped());
        assertFalse(screen.getCurrentRound().getLevelSD().isDifferenceFound(Difficulty.EASY.getValue()));
        assertEquals(coins, profile.getCoins());
        assertSame(screen, driver.host.top());

        driver.tapAwayFromDifference(screen);

        int penalty = driver.game().getConfig().getPenalty();
        assertEquals(coins - penalty, profile.getCoins());
        assertFalse(screen.getCurrentRound().isFinishedOrSkipped());
        // The first penalty is explained once; its OK shows the new balance.
        driver.waitFor("InfoDialog");
        assertTrue(driver.host.describe(), driver.shows(profile.localize("bad_clicks_penalty")));
        driver.tapTo("info_ok_bttn", "GameScreen");
        // powerText shows the balance as plain digits, so the int is turned into a String by
        // concatenation.
        assertEquals("" + (coins - penalty), screen.powerText.getText());
        // The penalty does not advance the round; the index is still 1.
        assertEquals(1, screen.getCurrentRound().getIdx());
    }

    @Test
    public void theLastRoundOfAPackOpensTheEndOfPackScreenWithItsStars() throws Exception {
        driver.startToMainMenu();
        GameScreen screen = driver.openRound("bttn_play_easy");
        FindDifferentGameConfig profile = driver.profile();
        String packId = profile.getCurrentLevelPackId();
        // The round count comes from the stored pack, so the loop follows however many rounds it
        // holds.
        int rounds = profile.loadLevelPackRounds(packId, Difficulty.EASY.getValue()).size();

        // Every other round is skipped, the differences of the others are found: 5 of 10 give one star.
        for (int round = 0; round < rounds; round++) {
            assertEquals(round, screen.getCurrentRound().getIdx());
            // Even indexes are skipped and odd ones found; with 10 rounds that finds rounds 1, 3,
            // 5, 7 and 9, which is 5.
            if (round % 2 == 0) {
                driver.tapTo("skip_bttn", "ConfirmDialog");
                assertTrue(driver.host.tap("confirm_yes_bttn"));
            } else {
                driver.tapDifference(screen);
            }
            // On the last pass this waits for the index one past the last round, after which the
            // end-of-pack screen is awaited.
            driver.waitForRound(screen, round + 1);
        }

        driver.waitFor("EndPackScreen");
        EndPackScreen end = (EndPackScreen) driver.host.top();
        assertEquals(1, profile.getStarsForPackId(packId, Difficulty.EASY.getValue()));
        MovieClip stars = AppHost.panel(end).findClip("stars");
        // A lit star's clip is at frame 1 and an unlit one at frame 0, so one star means only
        // star_1 is at frame 1.
        assertEquals(1, stars.findClip("star_1").getCurrentFrame());
        assertEquals(0, stars.findClip("star_2").getCurrentFrame());
        assertEquals(0, stars.findClip("star_3").getCurrentFrame());
        // Integer division gives 10 / 2 = 5, the count of found rounds passed with the total.
        assertEquals(profile.format("pack_complete_desc_not_all_stars", rounds / 2, rounds),
                AppHost.panel(end).findText("complete_desc_txt").getText());
    }
    @Test
    public void aFoundDifferenceRaisesItsDifficultysFiguresAndAListRefreshedForItShowsIt() throws Exception {
        driver.startToMainMenu();
        driver.openSecondRound();
        driver.tapTo("back_bttn", "LevelsScreen");
        driver.tapTo("back_bttn", "DifficultyScreen");

        MovieClip panel = AppHost.panel(driver.host.top());
        // Only easy has progress after the first round, so its percentage leaves "0%" while normal
        // and hard stay at "0%".
        assertNotEquals("0%", panel.findClip("bttn_play_easy").findText("info_txt").getText());
        assertEquals("0%", panel.findClip("bttn_play_normal").findText("info_txt").getText());
        assertEquals("0%", panel.findClip("bttn_play_hard").findText("info_txt").getText());

        // The levels list of another difficulty, refreshed once the easy one is current again.
        driver.tapTo("bttn_play_normal", "LevelsScreen");
        assertTrue(driver.host.describe(), driver.shows("0/10"));
        // The list opened for normal is refreshed by hand: execute() runs again with easy current,
        // and 30 frames let it redraw before it is expected to show easy's "1/10".
        driver.profile().setDifficulty(Difficulty.EASY.getValue());
        ((LevelsScreen) driver.host.top()).execute();
        driver.host.frames(30);
        assertTrue(driver.host.describe(), driver.shows("1/10"));
    }

    @Test
    public void aLockedPackSaysTheStarsItNeedsAndAPackOnTheServerIsDownloadedOnYesAndOpens() throws Exception {
        // the fourth pack, on the server only, needs no stars here
        driver.host.serveGameData("{starTreshold: [0, 1, 3, 0, 7, 9]}");
        driver.startToMainMenu();
        // The menu must have the served game data before the packs are tapped, or the thresholds
        // below would not apply.
        assertTrue(driver.host.framesUntilGameData());
        driver.tapTo("play_bttn", "DifficultyScreen");
        driver.tapTo("bttn_play_easy", "LevelsScreen");
        FindDifferentGameConfig profile = driver.profile();

        // Item #2 takes the second threshold, which is 1 star, so with no stars yet the text is
        // formatted with 1 and 0.
        assertTrue(driver.host.tap("level_item#2"));
        driver.waitFor("InfoDialog");
        assertTrue(driver.host.describe(), driver.shows(profile.format("not_enough_stars_desc", 1, 0)));
        driver.tapTo("info_ok_bttn", "LevelsScreen");

        assertTrue(driver.host.tap("level_item#4"));
        driver.waitFor("ConfirmDialog");
        assertTrue(driver.host.describe(), driver.shows(profile.format("do_you_want_to_download_level_pack_stars", "#4")));
        driver.tapTo("confirm_yes_bttn", "LevelsScreen");
        // The download is awaited for up to 600 frames; only afterwards does a second tap on item
        // #4 open its round.
        assertTrue(driver.host.framesUntil(() -> profile.isLevelPackDownloaded2("fd_4"), 600));
        assertTrue(driver.host.tap("level_item#4"));
        driver.waitFor("GameScreen");
        assertEquals("fd_4", profile.getCurrentLevelPackId());
    }

    @Test
    public void aHintAndShowPictureCostTheirCoinsOnceConfirmedAndTooFewCoinsOfferTheAppsForCoins() throws Exception {
        driver.startToMainMenu();
        driver.openSecondRound();
        FindDifferentGameConfig profile = driver.profile();
        int coins = profile.getCoins();

        driver.tapTo("hint_bttn", "ConfirmDialog");
        // Opening the confirm dialog costs nothing; the price is taken only on yes.
        assertEquals(coins, profile.getCoins());
        driver.tapTo("confirm_yes_bttn", "GameScreen");
        assertEquals(coins - profile.getHintPrice(), profile.getCoins());
        driver.tapTo("show_picture_bttn", "ConfirmDialog");
        assertEquals(coins - profile.getHintPrice(), profile.getCoins());
        driver.tapTo("confirm_yes_bttn", "GameScreen");
        assertEquals(coins - profile.getHintPrice() - profile.getShowPicturePrice(), profile.getCoins());

        // Adding the negative of the balance brings the coins to exactly 0.
        assertTrue(profile.addCoins(-profile.getCoins()));
        driver.tapTo("hint_bttn", "ConfirmDialog");
        assertTrue(driver.host.describe(), driver.shows(profile.localize("not_enough_coins")));
        // Yes on the not-enough-coins dialog leads to the promo screen, and the balance stays 0
        // because no hint was bought.
        driver.tapTo("confirm_yes_bttn", "PromoGamesScreen");
        assertEquals(0, profile.getCoins());
    }

    @Test
    public void theHelpOverlayExplainsTheProgressUnderItsOwnKey() throws Exception {
        driver.startToMainMenu();
        driver.openSecondRound();
        driver.tapTo("help_bttn", "HelpScreen");
        assertEquals(driver.profile().localize("gs_help_about_progress"),
                AppHost.panel(driver.host.top()).findText("about_progress_txt").getText());
    }
}
