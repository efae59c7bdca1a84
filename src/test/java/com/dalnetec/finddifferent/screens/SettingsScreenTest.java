/*
 * Opens the settings screen from the main menu and checks its language, sound and reset buttons
 * through a fresh GameDriver per test. Each check looks at what the screen shows and at what was
 * stored: the stored locale, the CommonSTO reloaded from the game's storage, and the saved level
 * pack. After a language switch, the test waits 30 frames so the app can apply the change before
 * anything is read.
 */
package com.dalnetec.finddifferent.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alvovia.core.Languages.AppLocale;
import com.alvovia.locale.LocaleRules;
import com.alvovia.persistent.STOWrapper;
import com.cyvanix.fd1gdx.AppHost;
import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig.Difficulty;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.persistence.CommonSTO;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The settings screen as the app builds it, opened from the main menu: language, sound and the
 * reset of the progress.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
    private final GameDriver driver = new GameDriver();

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    @Test
    public void aLanguageButtonChangesTheTextsAndTheStoredLanguage() throws Exception {
        driver.startToMainMenu();
        driver.waitForControl("settings_bttn");
        List<String> menu = driver.texts();
        driver.tapTo("settings_bttn", "SettingsScreen");
        SettingsScreen settings = (SettingsScreen) driver.host.top();
        AppLocale before = driver.game().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON);
        String label = AppHost.panel(settings).findText("language_label_txt").getText();
        Map.Entry<AppLocale, Integer> other = null;
        // The check on other == null keeps the first locale in the map's iteration order that
        // differs from the current one.
        for (Map.Entry<AppLocale, Integer> language : GameResources.getInstance().getLanguageIndexes().entrySet()) {
            if (language.getKey() != before && other == null) {
                other = language;
            }
        }
        assertNotNull(other);

        // Language buttons are numbered from 1, so a language index of 0 is tapped as "lang_1".
        assertTrue(driver.host.tap("lang_" + (other.getValue() + 1)));
        driver.host.frames(30);

        // Both the locale in use and the stored locale must follow the tap.
        assertEquals(other.getKey(), driver.game().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON));
        assertEquals(other.getKey(), driver.game().getLocale().getStoredLocale());
        String changed = AppHost.panel(settings).findText("language_label_txt").getText();
        assertNotEquals(label, changed);
        assertEquals(driver.game().getLocale().getString("settings_language_lbl"), changed);
        assertTrue(driver.host.describe(), driver.shows(driver.game().getLocale().getString("settings_sound_lbl")));
        driver.tapTo("back_bttn", "MainMenuScreen");
        driver.waitForControl("settings_bttn");
        // the menu's button words follow the language too
        assertTrue(menu.contains("Play"));
        assertFalse(driver.texts().contains("Play"));
    }

    @Test
    public void theSoundButtonTurnsTheSoundOffAndSavesIt() throws Exception {
        driver.startToMainMenu();
        driver.tapTo("settings_bttn", "SettingsScreen");
        SettingsScreen settings = (SettingsScreen) driver.host.top();
        assertTrue(driver.game().isSoundOn());
        // Frame 0 of the status label shows sound on, and frame 1 shows it off.
        assertEquals(0, settings.soundStatusLabel.getCurrentFrame());

        assertTrue(driver.host.tap("sound_bttn"));
        driver.host.frames(30);

        assertFalse(driver.game().isSoundOn());
        assertEquals(1, settings.soundStatusLabel.getCurrentFrame());
        // A new CommonSTO is built with the common storage's ids and filled from storage, so the
        // check reads the saved value, not the live setting.
        STOWrapper<CommonSTO> saved = new STOWrapper<>(new CommonSTO(GameResources.commonStorage.getStorageId(),
                GameResources.commonStorage.getId()));
        assertTrue(driver.game().getStorage().load(saved));
        assertFalse(saved.getSto().isSoundOn());
    }

    @Test
    public void aConfirmedResetClearsTheProgress() throws Exception {
        driver.startToMainMenu();
        GameScreen screen = driver.openRound("bttn_play_easy");
        FindDifferentGameConfig profile = driver.profile();
        String packId = profile.getCurrentLevelPackId();
        int easy = Difficulty.EASY.getValue();
        driver.tapDifference(screen);
        driver.waitForRound(screen, 1);
        assertTrue(profile.loadLevelPackSD(packId, easy).getLevelsSavedData().get(0).isDifferenceFound(easy));
        driver.tapTo("back_bttn", "LevelsScreen");
        assertTrue(driver.host.describe(), driver.shows("1/10"));
        driver.tapTo("back_bttn", "DifficultyScreen");
        driver.tapTo("back_bttn", "MainMenuScreen");
        driver.tapTo("settings_bttn", "SettingsScreen");

        driver.tapTo("reset_bttn", "ConfirmDialog");
        assertTrue(driver.host.describe(), driver.shows(profile.localize("settings_reset_dlg_desc")));
        assertTrue(driver.host.tap("confirm_yes_bttn"));
        driver.waitFor("MainMenuScreen");

        // After the reset the pack's saved level list is empty and the current round is back to 0,
        // so the list reads "0/10" and the first item opens round 0.
        assertTrue(profile.loadLevelPackSD(packId, easy).getLevelsSavedData().isEmpty());
        assertEquals(0, profile.getCurrentRound());
        driver.tapTo("play_bttn", "DifficultyScreen");
        driver.tapTo("bttn_play_easy", "LevelsScreen");
        assertTrue(driver.host.describe(), driver.shows("0/10"));
        driver.tapTo("level_item", "GameScreen");
        assertEquals(0, ((GameScreen) driver.host.top()).getCurrentRound().getIdx());
    }
}
