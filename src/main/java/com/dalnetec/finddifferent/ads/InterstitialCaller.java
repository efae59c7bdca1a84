/*
 * Runs one delayed action per start(). update() is called once per frame and counts down a
 * randomly drawn number of frames. When the count runs out, show() asks the game to exit if ads
 * are not skipped, or else opens the rate dialog if the game wants it. dispose() fires the action
 * early if it is still pending.
 */
package com.dalnetec.finddifferent.ads;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.alvovia.logging.LogDispatcher;

import java.util.Random;

public class InterstitialCaller {
    private FindDifferentGame game;
    private boolean shown;
    private Random random;
    private int framesLeft;
    private int delayFrames;
    private boolean active;

    public InterstitialCaller(FindDifferentGame game, float delayMinSec, float delayMaxSec) {
        this.game = game;
        this.shown = false;
        this.random = new Random(System.currentTimeMillis());
        // Случайная задержка в секундах, переведённая в кадры (60 в секунду).
        delayFrames = Math.max(0, (int) ((random.nextFloat() * (delayMaxSec - delayMinSec) + delayMinSec) * 60));
        active = false;
    }

    public void update() {
        if (!active || shown) {
            return;
        }

        if (framesLeft < 0) {
            return;
        }

        // The action fires on the update that takes the count below zero, which is delayFrames + 1
        // updates after start().
        framesLeft--;
        if (framesLeft < 0) {
            show();
        }
    }

    public void start() {
        active = true;
        shown = false;
        framesLeft = delayFrames;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * Если ожидание активно, показывает сразу, не дожидаясь окончания задержки.
     */
    public void dispose() {
        LogDispatcher.getInstance().logDebug("InterstitialCaller: dispose");
        if (!active || shown) {
            return;
        }
        show();
    }

    private void show() {
        // Both flags change before the game is called, so the action runs at most once per
        // start().
        active = false;
        shown = true;

        if (shouldShow()) {
            game.onExitRequested();
        } else {
            if (game.shouldShowRateDialog()) {
                game.showRateDialog(false);
            }
        }
    }

    private boolean shouldShow() {
        return !game.shouldSkipAds();
    }
}
