package com.alvovia.screens;

import com.alvovia.core.BaseGame;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.util.ScreenSize;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Interpolation;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * The screen stack of a game. A REGULAR screen replaces the current one with a slide (or at once
 * with SNAP), closing the overlays above it; an OVERLAY is stacked on top, fading in when asked.
 * Input goes to the World's dialogs first, then down the stack from the top until a dialog takes
 * it; each dialog also gets its gestures.
 *
 * Hooks, in order: onCreate and onEnter and onVisibilityChanged(true) when shown, onEnterFinished
 * once the slide or fade is over; onFocusChanged(false) and (true) on the dialog an overlay covers
 * and uncovers; onVisibilityChanged(false) and onHide when closed, then dispose on the next update.
 */
public class DialogManager {

    public static enum ShowMode {
        REGULAR, OVERLAY
    }

    public static enum Transition {
        TRANSITION_LEFT, TRANSITION_RIGHT, SNAP
    }

    /**
     * A dialog of the stack with its mode and its running fade: fade runs from 0 to 1, fading in,
     * or from 1 to 0 when closing.
     */
    private static class Entry {
        final BaseDialog dialog;
        final ShowMode mode;
        boolean fading;
        boolean closing;
        float fade = 1;

        Entry(BaseDialog dialog, ShowMode mode) {
            this.dialog = dialog;
            this.mode = mode;
        }
    }

    private final BaseGame game;
    private final float slideTime;
    private final float fadeTime;
    private final World world;

    /** Bottom to top. */
    private final List<Entry> entries = new ArrayList<Entry>();
    private final List<BaseDialog> toDispose = new ArrayList<BaseDialog>();
    private final Map<BaseDialog, GestureDetector> detectors = new WeakHashMap<BaseDialog, GestureDetector>();

    private Entry incoming;
    private Entry outgoing;
    private Transition transition;
    private float transitionTime;

    private final InputProcessor input = new StackInput();

    /**
     * @param slideTime seconds of the slide between REGULAR screens
     * @param fadeTime seconds of an overlay's fade in or out
     */
    public DialogManager(BaseGame game, float slideTime, float fadeTime, World world) {
        this.game = game;
        this.slideTime = slideTime;
        this.fadeTime = fadeTime;
        this.world = world;
    }

    public InputProcessor getInput() {
        return input;
    }

    public void showScreen(BaseDialog dialog, ShowMode mode, Transition transition) {
        showScreen(dialog, mode, null, transition);
    }

    /**
     * Shows a REGULAR screen with the transition, or an OVERLAY at once. The tag only names the
     * screen in the log.
     */
    public void showScreen(BaseDialog dialog, ShowMode mode, String tag, Transition transition) {
        LogDispatcher.getInstance().logInfo("DialogManager: show " + (tag != null ? tag : dialog.getId()) + " " + mode + " " + transition);
        if (mode == ShowMode.OVERLAY) {
            showOverlay(dialog, false);
        } else {
            showRegular(dialog, transition);
        }
    }

    /**
     * Shows an OVERLAY, fading in when animate is set, or a REGULAR screen at once.
     */
    public void showScreen(BaseDialog dialog, ShowMode mode, boolean animate) {
        if (mode == ShowMode.OVERLAY) {
            showOverlay(dialog, animate);
        } else {
            showRegular(dialog, Transition.SNAP);
        }
    }

    private void showOverlay(BaseDialog dialog, boolean animate) {
        Entry top = getTopEntry();
        Entry entry = new Entry(dialog, ShowMode.OVERLAY);
        entries.add(entry);
        if (top != null) {
            top.dialog.onFocusChanged(false);
        }
        enter(entry);
        if (animate) {
            entry.fading = true;
            entry.fade = 0;
            dialog.setAlpha(0);
        } else {
            dialog.onEnterFinished();
        }
    }

    private void showRegular(BaseDialog dialog, Transition transition) {
        finishTransition();
        // Overlays close first; one that refuses to hide stays above the new screen.
        for (int i = entries.size() - 1; i >= 0; i--) {
            Entry entry = entries.get(i);
            if (entry.mode == ShowMode.OVERLAY && !entry.closing) {
                entry.dialog.hide();
            }
        }
        Entry old = null;
        for (Entry entry : entries) {
            if (entry.mode == ShowMode.REGULAR && !entry.closing) {
                old = entry;
            }
        }
        Entry entry = new Entry(dialog, ShowMode.REGULAR);
        entries.add(old != null ? entries.indexOf(old) + 1 : firstOverlayIndex(), entry);
        enter(entry);
        if (old == null || transition == Transition.SNAP || transition == null) {
            if (old != null) {
                close(old);
            }
            dialog.onEnterFinished();
        } else {
            incoming = entry;
            outgoing = old;
            outgoing.closing = true;
            this.transition = transition;
            transitionTime = 0;
            applyTransition(0);
        }
    }

    private int firstOverlayIndex() {
        int index = 0;
        while (index < entries.size() && entries.get(index).mode == ShowMode.REGULAR) {
            index++;
        }
        return index;
    }

    private void enter(Entry entry) {
        BaseDialog dialog = entry.dialog;
        dialog.closed = false;
        dialog.setVisible(true);
        dialog.onCreate();
        dialog.onEnter();
        dialog.onVisibilityChanged(true);
    }

    /**
     * Slides the incoming screen in and the outgoing one out: LEFT moves both leftwards, the new
     * screen coming from the right; RIGHT the other way.
     */
    private void applyTransition(float progress) {
        float eased = Interpolation.pow2.apply(Math.min(1, progress));
        float direction = transition == Transition.TRANSITION_RIGHT ? -1 : 1;
        incoming.dialog.setOffsetX(-direction * (1 - eased) * (ScreenSize.width + incoming.dialog.getExtraWidth()));
        outgoing.dialog.setOffsetX(direction * eased * (ScreenSize.width + outgoing.dialog.getExtraWidth()));
    }

    private void finishTransition() {
        if (incoming != null) {
            Entry done = incoming;
            incoming.dialog.setOffsetX(0);
            close(outgoing);
            incoming = null;
            outgoing = null;
            done.dialog.onEnterFinished();
        }
    }

    public void closeScreen(BaseDialog dialog) {
        closeScreen(dialog, false);
    }

    /**
     * Closes the dialog, fading it out first when animate is set. The dialog under it, if now on
     * top, gets the focus back.
     */
    public void closeScreen(BaseDialog dialog, boolean animate) {
        Entry entry = findEntry(dialog);
        if (entry == null || entry.closing) {
            return;
        }
        boolean wasTop = entry == getTopEntry();
        if (animate) {
            entry.closing = true;
            entry.fading = true;
            dialog.closed = true;
            dialog.setVisible(false);
        } else {
            close(entry);
        }
        Entry top = getTopEntry();
        if (wasTop && top != null) {
            top.dialog.onFocusChanged(true);
        }
    }

    private void close(Entry entry) {
        entries.remove(entry);
        BaseDialog dialog = entry.dialog;
        dialog.closed = true;
        dialog.setVisible(false);
        dialog.onVisibilityChanged(false);
        dialog.onHide();
        // Disposed on the next update, as the close may come from the dialog's own input.
        toDispose.add(dialog);
    }

    private Entry findEntry(BaseDialog dialog) {
        for (Entry entry : entries) {
            if (entry.dialog == dialog) {
                return entry;
            }
        }
        return null;
    }

    private Entry getTopEntry() {
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (!entries.get(i).closing) {
                return entries.get(i);
            }
        }
        return null;
    }

    public boolean isOnTop(BaseDialog dialog) {
        Entry top = getTopEntry();
        return top != null && top.dialog == dialog;
    }

    public void update(float delta) {
        disposeClosed();
        if (incoming != null) {
            transitionTime += delta;
            if (transitionTime >= slideTime) {
                finishTransition();
            } else {
                applyTransition(transitionTime / slideTime);
            }
        }
        for (Entry entry : new ArrayList<Entry>(entries)) {
            if (entry.fading) {
                float step = fadeTime > 0 ? delta / fadeTime : 1;
                entry.fade = Math.max(0, Math.min(1, entry.fade + (entry.closing ? -step : step)));
                entry.dialog.setAlpha(entry.fade);
                if (entry.closing && entry.fade == 0) {
                    entry.fading = false;
                    close(entry);
                } else if (!entry.closing && entry.fade == 1) {
                    entry.fading = false;
                    entry.dialog.onEnterFinished();
                }
            }
        }
        for (Entry entry : new ArrayList<Entry>(entries)) {
            entry.dialog.act(delta);
        }
    }

    private void disposeClosed() {
        for (BaseDialog dialog : new ArrayList<BaseDialog>(toDispose)) {
            detectors.remove(dialog);
            dialog.dispose();
        }
        toDispose.clear();
    }

    public void render() {
        for (Entry entry : new ArrayList<Entry>(entries)) {
            entry.dialog.refreshTransform();
            entry.dialog.render();
        }
    }

    /**
     * Drawn by the top dialog.
     */
    public void renderFps(BitmapFont font, int fps) {
        Entry top = getTopEntry();
        if (top != null) {
            top.dialog.drawFps(font, fps);
        }
    }

    public void pause() {
        for (Entry entry : entries) {
            entry.dialog.onPause();
        }
    }

    public void resume() {
        for (Entry entry : entries) {
            entry.dialog.onResume();
        }
    }

    /**
     * Closes and disposes every dialog at once.
     */
    public void reset() {
        incoming = null;
        outgoing = null;
        for (Entry entry : new ArrayList<Entry>(entries)) {
            close(entry);
        }
        disposeClosed();
    }

    public void dispose() {
        reset();
    }

    GestureDetector getDetector(BaseDialog dialog) {
        GestureDetector detector = detectors.get(dialog);
        if (detector == null) {
            detector = new GestureDetector(dialog);
            detectors.put(dialog, detector);
        }
        return detector;
    }

    /**
     * The dialogs taking input, top first: the World's, then the stack's. None while a slide runs.
     */
    private List<BaseDialog> getInputTargets() {
        List<BaseDialog> targets = new ArrayList<BaseDialog>();
        if (incoming != null) {
            return targets;
        }
        List<BaseDialog> worldDialogs = world.getDialogs();
        for (int i = worldDialogs.size() - 1; i >= 0; i--) {
            targets.add(worldDialogs.get(i));
        }
        for (int i = entries.size() - 1; i >= 0; i--) {
            if (!entries.get(i).closing) {
                targets.add(entries.get(i).dialog);
            }
        }
        return targets;
    }

    /**
     * Sends an event to one dialog; true when taken.
     */
    private interface Dispatch {
        boolean send(BaseDialog dialog, GestureDetector detector);
    }

    private boolean dispatch(Dispatch dispatch) {
        if (incoming != null) {
            return true;
        }
        for (BaseDialog dialog : getInputTargets()) {
            if (dispatch.send(dialog, getDetector(dialog))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Touches go both to the dialog (its stage and hooks) and to its gesture detector.
     */
    private class StackInput implements InputProcessor {

        @Override
        public boolean keyDown(final int keycode) {
            return dispatch((dialog, detector) -> dialog.keyDown(keycode));
        }

        @Override
        public boolean keyUp(final int keycode) {
            return dispatch((dialog, detector) -> dialog.keyUp(keycode));
        }

        @Override
        public boolean keyTyped(final char character) {
            return dispatch((dialog, detector) -> dialog.keyTyped(character));
        }

        @Override
        public boolean touchDown(final int screenX, final int screenY, final int pointer, final int button) {
            return dispatch((dialog, detector) -> dialog.touchDown(screenX, screenY, pointer, button)
                    | detector.touchDown(screenX, screenY, pointer, button));
        }

        @Override
        public boolean touchUp(final int screenX, final int screenY, final int pointer, final int button) {
            return dispatch((dialog, detector) -> dialog.touchUp(screenX, screenY, pointer, button)
                    | detector.touchUp(screenX, screenY, pointer, button));
        }

        @Override
        public boolean touchDragged(final int screenX, final int screenY, final int pointer) {
            return dispatch((dialog, detector) -> dialog.touchDragged(screenX, screenY, pointer)
                    | detector.touchDragged(screenX, screenY, pointer));
        }

        @Override
        public boolean mouseMoved(final int screenX, final int screenY) {
            return dispatch((dialog, detector) -> dialog.mouseMoved(screenX, screenY));
        }

        @Override
        public boolean scrolled(final float amountX, final float amountY) {
            return dispatch((dialog, detector) -> dialog.scrolled(amountX, amountY));
        }
    }
}
