/*
 * Checks what the main menu's buttons open, driven through a fresh GameDriver per test. A page
 * open is read as the data string of the next activity the app started. Answers to the rate dialog
 * are read from the log lines written under the FlurryAgent tag.
 */
package com.dalnetec.finddifferent.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.alvovia.core.Languages.AppLocale;
import com.alvovia.locale.LocaleRules;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The main menu as the app builds it: its links, the rate dialog and the language list.
 */
@RunWith(RobolectricTestRunner.class)
public class MainMenuScreenTest {
    /**
     * The store page the rate button opens, and the one the privacy button falls back to when no
     * privacy page is named.
     */
    private static final String STORE = "market://details?id=com.cyvanix.fd1gdx";

    private final GameDriver driver = new GameDriver();

    @After
    public void tearDown() throws Exception {
        driver.stop();
    }

    /** The page the app opened since the last call, or null. */
    private String opened() {
        // Robolectric removes the intent it returns from its queue, so each call sees only the
        // activities started since the previous call.
        Intent intent = shadowOf(driver.host.getController().get()).getNextStartedActivity();
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void theRateDialogSendsItsAnswersAndRateAndPrivacyWithoutAPageOpenTheStore() throws Exception {
        driver.startToMainMenu();
        driver.tapTo("rate_bttn", "ConfirmDialog");
        driver.tapTo("confirm_no_bttn", "MainMenuScreen");
        assertNull(opened());
        driver.tapTo("rate_bttn", "ConfirmDialog");
        driver.tapTo("confirm_yes_bttn", "MainMenuScreen");
        assertEquals(STORE, opened());
        // Only lines starting with "Feedback " are kept, and they must appear in tap order: the
        // "no" answer first, then "yes".
        assertEquals(Arrays.asList("Feedback {Rate dialog_not_exit=no}", "Feedback {Rate dialog_not_exit=yes}"),
                ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg)
                        .filter(event -> event.startsWith("Feedback ")).collect(Collectors.toList()));

        // the stand-in's game data names no privacy page
        driver.tapTo("pp_bttn", "MainMenuScreen");
        assertEquals(STORE, opened());
    }

    @Test
    public void theLicenceAndThePrivacyPageOpen() throws Exception {
        driver.host.serveGameData("{privacyUrl: 'https://example.com/privacy'}");
        driver.startToMainMenu();
        assertTrue(driver.host.framesUntilGameData());
        driver.tapTo("info_bttn", "ConfirmDialog");
        driver.tapTo("confirm_yes_bttn", "MainMenuScreen");
        assertEquals("http://creativecommons.org/licenses/by-sa/4.0/", opened());
        driver.tapTo("pp_bttn", "MainMenuScreen");
        assertEquals("https://example.com/privacy", opened());
    }

    @Test
    public void withTheBannerShowingTheLanguageButtonSwitchesTheLanguage() throws Exception {
        driver.startToMainMenu();
        driver.waitForControl("promo_banner");
        driver.tapTo("mm_language", "MainMenuScreen");
        // Tapping the language button while the banner is shown must not open the banner's store
        // page.
        assertNull("the banner's store page", opened());
        driver.tapTo("lang_2", "MainMenuScreen");
        // The second language button switches the common locale to Russian.
        assertEquals(AppLocale.RU, driver.game().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON));
    }
}
