package com.alvovia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovia.core.BaseGame;
import com.alvovia.crypto.GdxTestStubs;
import com.alvovia.crypto.MovieClip;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.g2d.BitmapFont;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen stack on the plain JVM (GdxTestStubs): the REGULAR slide, overlays with their fade
 * and focus hooks, closing and disposal, and input going to the top dialog (World first).
 */
public class DialogManagerTest {

    static class TestGame extends BaseGame {
        TestGame() {
            super(1 / 60f, 0.3f, 0.5f);
        }

        @Override
        public void loadScene(MovieClip scene) {
        }

        @Override
        public BitmapFont getFont() {
            return null;
        }
    }

    static class TestDialog extends BaseDialog<BaseGame> {
        final List<String> calls = new ArrayList<String>();

        TestDialog(BaseGame game, String id) {
            super(id, game, true, true, false);
        }

        @Override
        public void onCreate() {
            calls.add("create");
        }

        @Override
        public void onEnter() {
            calls.add("enter");
        }

        @Override
        public void onEnterFinished() {
            calls.add("enterFinished");
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            calls.add("visible:" + visible);
        }

        @Override
        public void onFocusChanged(boolean focused) {
            calls.add("focus:" + focused);
        }

        @Override
        public void onHide() {
            calls.add("hide");
        }

        @Override
        public void cancel() {
            calls.add("cancel");
        }
    }

    private TestGame game;
    private DialogManager manager;

    @BeforeClass
    public static void setUpGdx() {
        GdxTestStubs.install();
    }

    @Before
    public void setUp() {
        game = new TestGame();
        manager = game.getStage();
    }

    @Test
    public void regularScreenSlidesInAndReplacesTheOldOne() {
        TestDialog first = new TestDialog(game, "first");
        manager.showScreen(first, DialogManager.ShowMode.REGULAR, "first", DialogManager.Transition.SNAP);
        assertEquals(Arrays.asList("create", "enter", "visible:true", "enterFinished"), first.calls);
        assertTrue(manager.isOnTop(first));

        TestDialog second = new TestDialog(game, "second");
        manager.showScreen(second, DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
        assertEquals(Arrays.asList("create", "enter", "visible:true"), second.calls);
        // Input waits for the slide.
        assertTrue(manager.getInput().keyUp(Input.Keys.BACK));
        assertFalse(second.calls.contains("cancel"));

        manager.update(0.1f);
        assertTrue("the new screen comes in from the right", second.offsetX < 0);
        assertTrue("the old screen leaves to the left", first.offsetX > 0);
        manager.update(0.25f);
        assertEquals(0f, second.offsetX, 0.0001f);
        assertTrue(second.calls.contains("enterFinished"));
        assertTrue(first.calls.containsAll(Arrays.asList("visible:false", "hide")));
        assertTrue(first.isClosed());
        assertTrue(manager.isOnTop(second));

        manager.update(0.01f);
        assertTrue(first.isDisposed());
        assertFalse(second.isDisposed());
    }

    @Test
    public void overlayTakesFocusAndInputUntilClosed() {
        TestDialog screen = new TestDialog(game, "screen");
        manager.showScreen(screen, DialogManager.ShowMode.REGULAR, DialogManager.Transition.SNAP);
        TestDialog overlay = new TestDialog(game, "overlay");
        manager.showScreen(overlay, DialogManager.ShowMode.OVERLAY, true);
        assertTrue(screen.calls.contains("focus:false"));
        assertFalse(overlay.calls.contains("enterFinished"));
        manager.update(0.6f);
        assertTrue("enter finishes when the fade is over", overlay.calls.contains("enterFinished"));
        assertTrue(manager.isOnTop(overlay));

        // The back key goes to the top dialog only.
        assertTrue(manager.getInput().keyUp(Input.Keys.BACK));
        assertTrue(overlay.calls.contains("cancel"));
        assertFalse(screen.calls.contains("cancel"));

        manager.closeScreen(overlay);
        assertTrue(screen.calls.contains("focus:true"));
        assertTrue(manager.isOnTop(screen));
        assertTrue(manager.getInput().keyUp(Input.Keys.BACK));
        assertTrue(screen.calls.contains("cancel"));
    }

    @Test
    public void worldDialogsTakeInputFirst() {
        TestDialog screen = new TestDialog(game, "screen");
        manager.showScreen(screen, DialogManager.ShowMode.REGULAR, DialogManager.Transition.SNAP);
        TestDialog confirm = new TestDialog(game, "confirm");
        game.getWorld().add(confirm);
        assertTrue(manager.getInput().keyUp(Input.Keys.BACK));
        assertTrue(confirm.calls.contains("cancel"));
        assertFalse(screen.calls.contains("cancel"));

        game.getWorld().remove(confirm);
        game.getWorld().update(0.01f);
        assertTrue(confirm.isDisposed());
        assertTrue(manager.getInput().keyUp(Input.Keys.BACK));
        assertTrue(screen.calls.contains("cancel"));
    }
}
