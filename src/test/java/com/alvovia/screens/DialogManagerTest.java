/*
 * Runs real dialogs through the game's DialogManager and checks, by the order of hooks each dialog
 * records, how showing, sliding, overlaying, closing and disposal play out frame by frame. Each
 * test first runs the game to its main menu, then shows its own TestDialog instances; host frames
 * advance slides, fades and disposal, and host.back() sends the back key so the test can see which
 * dialog received cancel.
 */
package com.alvovia.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvovia.core.BaseGame;
import com.cyvanix.fd1gdx.AppHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The screen stack of the running game (AppHost: frames drive its updates, the back key comes
 * through the game's input): the REGULAR slide, overlays with their fade and focus hooks, closing
 * and disposal, and input going to the top dialog (World first).
 */
@RunWith(RobolectricTestRunner.class)
public class DialogManagerTest {

    /**
     * Records every lifecycle hook in call order, so tests assert both which hooks fired and in
     * what sequence; recording cancel shows which dialog the back key reached.
     */
    static class TestDialog extends BaseDialog<BaseGame> {
        final List<String> calls = new ArrayList<String>();

        TestDialog(BaseGame game, String id) {
            this(game, id, true);
        }

        /**
         * enableStage is passed straight to BaseDialog; only the stageless test passes false.
         */
        TestDialog(BaseGame game, String id, boolean enableStage) {
            super(id, game, enableStage, true, false);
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

    private final AppHost host = new AppHost();
    private BaseGame game;
    private DialogManager manager;

    /**
     * game and manager are taken from the host only after the menu is reached, within at most 600
     * frames.
     */
    @Before
    public void startGame() throws Exception {
        host.start();
        assertTrue("the game reaches its menu", host.framesUntil(() -> host.topName().equals("MainMenuScreen"), 600));
        game = host.game();
        manager = game.getStage();
    }

    @After
    public void tearDown() throws Exception {
        host.stop();
    }

    @Test
    public void regularScreenSlidesInAndReplacesTheOldOneAndItsOverlays() throws Exception {
        TestDialog first = new TestDialog(game, "first");
        // With SNAP all four entry hooks have fired before showScreen returns, with no frames run.
        manager.showScreen(first, DialogManager.ShowMode.REGULAR, "first", DialogManager.Transition.SNAP);
        assertEquals(Arrays.asList("create", "enter", "visible:true", "enterFinished"), first.calls);
        assertTrue(manager.isOnTop(first));
        TestDialog over = new TestDialog(game, "over");
        manager.showScreen(over, DialogManager.ShowMode.OVERLAY, false);

        TestDialog second = new TestDialog(game, "second");
        // A sliding entry stops short of enterFinished until the slide's frames have run.
        manager.showScreen(second, DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
        assertTrue("a regular screen closes the overlays", over.isClosed());
        assertEquals(Arrays.asList("create", "enter", "visible:true"), second.calls);
        // Input waits for the slide.
        host.back();
        assertFalse(first.calls.contains("cancel") || second.calls.contains("cancel"));

        // Within ten frames the old screen has a positive offset while the new one still has a
        // negative offset.
        assertTrue(host.framesUntil(() -> first.offsetX > 0, 10));
        assertTrue("the new screen comes in from the right while the old one leaves to the left", second.offsetX < 0);
        assertTrue(host.framesUntil(() -> second.calls.contains("enterFinished"), 60));
        assertEquals(0f, second.offsetX, 0.0001f);
        // Only after the slide has the old screen lost visibility and been hidden; it and the
        // closed overlay are then disposed within five frames, while the new screen stays alive.
        assertTrue(first.calls.containsAll(Arrays.asList("visible:false", "hide")));
        assertTrue(manager.isOnTop(second));
        assertTrue(host.framesUntil(() -> first.isDisposed() && over.isDisposed(), 5));
        assertFalse(second.isDisposed());
    }

    @Test
    public void overlayTakesFocusAndInputUntilClosed() throws Exception {
        TestDialog screen = new TestDialog(game, "screen");
        manager.showScreen(screen, DialogManager.ShowMode.REGULAR, DialogManager.Transition.SNAP);
        TestDialog overlay = new TestDialog(game, "overlay");
        // Showing the overlay takes focus from the screen below at once, while its own
        // enterFinished waits for the fade.
        manager.showScreen(overlay, DialogManager.ShowMode.OVERLAY, true);
        assertTrue(screen.calls.contains("focus:false"));
        assertFalse(overlay.calls.contains("enterFinished"));
        assertTrue("enter finishes when the fade is over",
                host.framesUntil(() -> overlay.calls.contains("enterFinished"), 60));
        assertTrue(manager.isOnTop(overlay));

        // The back key goes to the top dialog only.
        host.back();
        assertTrue(overlay.calls.contains("cancel"));
        assertFalse(screen.calls.contains("cancel"));

        // Closing with a fade: the screen under it has the focus and the input at once.
        manager.closeScreen(overlay, true);
        // Focus and the top position go back to the screen right away; hide and disposal of the
        // overlay come only after further frames run.
        assertTrue(screen.calls.contains("focus:true"));
        assertTrue(manager.isOnTop(screen));
        host.back();
        assertTrue(screen.calls.contains("cancel"));
        assertTrue(host.framesUntil(overlay::isDisposed, 60));
        assertTrue(overlay.calls.contains("hide"));
    }

    @Test
    public void worldDialogsTakeInputFirst() throws Exception {
        TestDialog screen = new TestDialog(game, "screen");
        manager.showScreen(screen, DialogManager.ShowMode.REGULAR, DialogManager.Transition.SNAP);
        TestDialog confirm = new TestDialog(game, "confirm");
        // A dialog added to the World receives the back key ahead of the regular screen stack.
        game.getWorld().add(confirm);
        host.back();
        assertTrue(confirm.calls.contains("cancel"));
        assertFalse(screen.calls.contains("cancel"));

        game.getWorld().remove(confirm);
        // Removing it from the World leads to disposal within five frames, after which the back
        // key reaches the screen again.
        assertTrue(host.framesUntil(confirm::isDisposed, 5));
        host.back();
        assertTrue(screen.calls.contains("cancel"));
    }

    @Test
    public void aDialogWithoutAStageIsBuiltAndItsInputLockIsReleased() throws Exception {
        TestDialog dialog = new TestDialog(game, "stageless", false);
        // false locks the input and true releases it, even though this dialog has no stage.
        dialog.updateInputLock(false);
        assertTrue(dialog.isInputLocked());
        dialog.updateInputLock(true);
        assertFalse(dialog.isInputLocked());
    }
}
