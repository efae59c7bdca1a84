package com.alvovia.screens;

import com.alvovia.core.BaseGame;
import com.alvovia.ui.ToastDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The top layer of a game, above the DialogManager's screens: the confirm and info dialogs and
 * the toasts. Its dialogs take input before the screens (the DialogManager asks them first). A
 * toast closes by itself after its time, and only the newest toasts are kept.
 */
public class World {

    private final BaseGame game;
    private final int maxToasts;
    private final float toastTime;

    /** Bottom to top. */
    private final List<BaseDialog> dialogs = new ArrayList<BaseDialog>();
    private final List<BaseDialog> toDispose = new ArrayList<BaseDialog>();
    private final Map<BaseDialog, Float> toastTimes = new HashMap<BaseDialog, Float>();

    /**
     * @param maxToasts toasts shown at once; a new one closes the oldest beyond this
     * @param toastTime seconds a toast stays
     */
    public World(BaseGame game, int maxToasts, float toastTime) {
        this.game = game;
        this.maxToasts = maxToasts;
        this.toastTime = toastTime;
    }

    /**
     * Puts the dialog on top.
     */
    public void add(BaseDialog dialog) {
        dialogs.add(dialog);
        dialog.onCreate();
        if (dialog instanceof ToastDialog) {
            toastTimes.put(dialog, 0f);
            List<BaseDialog> toasts = new ArrayList<BaseDialog>();
            for (BaseDialog shown : dialogs) {
                if (toastTimes.containsKey(shown)) {
                    toasts.add(shown);
                }
            }
            for (int i = 0; i < toasts.size() - maxToasts; i++) {
                remove(toasts.get(i));
            }
        }
    }

    /**
     * Takes the dialog off the layer; it is disposed on the next update, as the removal may come
     * from its own input.
     */
    public void remove(BaseDialog dialog) {
        if (dialogs.remove(dialog)) {
            toastTimes.remove(dialog);
            dialog.closed = true;
            dialog.setVisible(false);
            toDispose.add(dialog);
        }
    }

    List<BaseDialog> getDialogs() {
        return dialogs;
    }

    public void update(float delta) {
        for (BaseDialog dialog : toDispose) {
            dialog.dispose();
        }
        toDispose.clear();
        for (BaseDialog dialog : new ArrayList<BaseDialog>(dialogs)) {
            dialog.act(delta);
            Float time = toastTimes.get(dialog);
            if (time != null) {
                if (time + delta >= toastTime) {
                    remove(dialog);
                } else {
                    toastTimes.put(dialog, time + delta);
                }
            }
        }
    }

    public void render() {
        for (BaseDialog dialog : new ArrayList<BaseDialog>(dialogs)) {
            dialog.refreshTransform();
            dialog.render();
        }
    }

    public void pause() {
        for (BaseDialog dialog : dialogs) {
            dialog.onPause();
        }
    }

    public void resume() {
        for (BaseDialog dialog : dialogs) {
            dialog.onResume();
        }
    }

    public void dispose() {
        for (BaseDialog dialog : new ArrayList<BaseDialog>(dialogs)) {
            remove(dialog);
        }
        for (BaseDialog dialog : toDispose) {
            dialog.dispose();
        }
        toDispose.clear();
    }
}
