/*
 * Starts the app through AppHost and checks that the first frame shows the splash screen and that
 * the main menu replaces it within 600 frames; tearDown stops the host after each test.
 */
package com.cyvanix.fd1gdx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final AppHost host = new AppHost();

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void startsThroughTheSplashToTheMainMenu() throws Exception {
        host.start();
        host.frames(1);
        assertEquals("SplashScreen", host.topName());
        assertTrue(host.describe(), host.framesUntil(() -> host.topName().equals("MainMenuScreen"), 600));
    }
}
