package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertTrue;

import org.junit.After;

/**
 * Base of the ad tests: the whole app under AppHost, with the ad managers MainActivity built, and a
 * user who waits for screens and taps their controls.
 */
abstract class AdAppTest {
    static final String SPOT_IT = "com.example.promo.spotit";

    final AppHost host = new AppHost();
    MainActivity app;

    @After
    public void stopApp() throws Exception {
        host.stop();
    }

    /**
     * Starts the app, with the server stand-in up or down, and lets the splash run to the main menu
     * and the menu's intro end (its gift button slides in last).
     */
    void startToMainMenu(boolean serverUp) throws Exception {
        app = host.start(serverUp);
        waitFor("MainMenuScreen");
        assertTrue(host.describe(), host.framesUntil(() -> host.describe().contains("gift_bttn"), 600));
        host.frames(30);
    }

    boolean shows(String screen) throws Exception {
        return host.topName().equals(screen);
    }

    void waitFor(String screen) throws Exception {
        assertTrue("expected " + screen + ", " + host.describe(), host.framesUntil(() -> shows(screen), 600));
    }

    /** Taps the control until the screen it opens is on top (menus slide their controls in first). */
    void tapTo(String control, String screen) throws Exception {
        assertTrue("no way to " + screen + " through " + control + ", " + host.describe(), host.framesUntil(() ->
                shows(screen) || host.tap(control) && host.framesUntil(() -> shows(screen), 30), 600));
    }

    int coins() throws Exception {
        return host.game().getHost().getCoins();
    }
}
