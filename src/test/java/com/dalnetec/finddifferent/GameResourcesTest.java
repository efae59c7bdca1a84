/*
 * Starts the whole game through AppHost, waiting up to 600 frames for the main menu, then tests
 * the GameResources singleton and stops the host after each test. One test removes the KNOCK sound
 * from the private sounds map by reflection, queues it, and plays the queue on a daemon thread
 * that must end within five seconds. The other disposes the atlases and the splash, loads them
 * again, and expects new objects.
 */
package com.dalnetec.finddifferent;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.cyvanix.fd1gdx.AppHost;
import com.dalnetec.finddifferent.GameConfig.GameEvent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The running game's resources: its sound queue and the atlases it loads again after a dispose. */
@RunWith(RobolectricTestRunner.class)
public class GameResourcesTest {
    private final AppHost host = new AppHost();
    private GameResources resources;

    @Before
    public void startGame() throws Exception {
        host.start();
        assertTrue(host.framesUntil(() -> host.topName().equals("MainMenuScreen"), 600));
        resources = GameResources.getInstance();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void aSoundThatFailsToPlayLeavesTheQueue() throws Exception {
        Field sounds = GameResources.class.getDeclaredField("sounds");
        sounds.setAccessible(true);
        ((Map<?, ?>) sounds.get(resources)).remove(GameEvent.KNOCK);
        resources.enqueueSound(GameEvent.KNOCK, 1f, false);
        // The field is set directly before the queue is played.
        resources.lastSoundTime = 0;

        Thread player = new Thread(resources::playQueuedSounds);
        // As a daemon, a thread still looping cannot keep the JVM alive; join waits at most 5000
        // ms before the assertion checks whether it ended.
        player.setDaemon(true);
        player.start();
        player.join(5000);
        assertFalse("playing the queue ends", player.isAlive());
    }

    @Test
    public void disposedAtlasesAreLoadedAgain() {
        TextureAtlas screens = resources.getAtlas("fdgdxScreens1920");
        resources.disposeComponents();
        // updateComponents returns false until loading is done, so the loop yields until the
        // atlases are back.
        while (!resources.updateComponents()) {
            Thread.yield();
        }
        assertNotSame(screens, resources.getAtlas("fdgdxScreens1920"));

        resources.loadSplash();
        TextureAtlas splash = resources.getSplashRegion();
        resources.disposeSplash();
        resources.loadSplash();
        assertNotSame(splash, resources.getSplashRegion());
    }
}
