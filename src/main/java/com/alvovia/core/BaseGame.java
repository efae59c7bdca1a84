/*
 * Drives a libGDX application: each render clears the screen, advances a dialog stage and a world
 * in fixed steps taken from the accumulated frame time, then draws both plus an optional FPS
 * readout. The stage and world are built in the constructor and follow pause, resume and dispose,
 * stage first each time. Pausing is a counter rather than a flag, and subclasses supply the font,
 * scene loading and the many empty hooks.
 */
package com.alvovia.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.alvovia.crypto.MovieClip;
import com.alvovia.extension.GameExtension;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.persistent.Storage;
import com.alvovia.screens.DialogManager;
import com.alvovia.screens.World;
import com.alvovia.callback.ConfirmCallback;

/**
 * Base game with a fixed-step update loop and an FPS counter.
 */
public abstract class BaseGame implements ApplicationListener {

    protected float timeScale;
    /**
     * Seconds per update step; frame time is consumed in chunks of exactly this size.
     */
    protected float fixedStep;

    /**
     * Screen resolution and scale a game may preset instead of detecting them; null when none.
     */
    protected Enum<?> presetResolution;
    protected float presetScale;

    protected World world;
    protected DialogManager stage;
    protected Storage storage;

    /**
     * Disposed with the game when set; nothing in this class assigns it.
     */
    protected ConfirmCallback resources;

    protected GameExtension extension;

    protected boolean showFps;
    protected int fps;

    /**
     * Seconds since fps was last computed; together with frameCount it yields a new fps about once
     * a second.
     */
    protected float fpsTimer;

    protected int frameCount;

    /**
     * Frame time not yet consumed by fixed steps; the remainder carries into the next frame.
     */
    private float accumulator;

    protected Color clearColor;

    protected boolean ready;

    /**
     * Number of lockPause calls since the last reset; any positive count means paused, and the
     * only way back is resetPauseCount.
     */
    protected int pauseCount;

    public BaseGame(float fixedStep, float virtualWidth, float virtualHeight) {
        this.fixedStep = fixedStep;

        // The world is built first because DialogManager takes it as an argument.
        world = new World(this, 2, 3.3f);
        stage = new DialogManager(this, virtualWidth, virtualHeight, world);

        storage = new Storage();

        showFps = false;
        fps = 0;

        fpsTimer = 0;

        frameCount = 0;

        accumulator = 0;

        // The default clear colour is opaque white.
        clearColor = new Color(1, 1, 1, 1);

        ready = true;

        pauseCount = 0;
    }

    public boolean isPaused() {
        return pauseCount > 0;
    }

    public void lockPause() {
        pauseCount++;
    }

    public void resetPauseCount() {
        pauseCount = 0;
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public void setClearColor(Color clearColor) {
        this.clearColor = clearColor;
    }

    public Storage getStorage() {
        return storage;
    }

    /**
     * The base game has no Identity and returns null; subclasses supply one.
     */
    public Identity getIdentity() {
        return null;
    }

    public DialogManager getStage() {
        return stage;
    }

    public World getWorld() {
        return world;
    }

    @Override
    public void create() {

        LogDispatcher.getInstance().logInfo("DefaultGame: create");

        // Catching the back key stops Android from handling it, leaving the game to respond.
        Gdx.input.setCatchBackKey(true);
    }

    @Override
    public void render()  {

        Gdx.gl.glClearColor(clearColor.r, clearColor.g, clearColor.b, clearColor.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        float deltaTime = Gdx.graphics.getDeltaTime();

        accumulator += deltaTime;

        fpsTimer += deltaTime;
        frameCount++;
        if (fpsTimer >= 1f) {
            // Frames per elapsed second, truncated; e.g. 61 frames over 1.02 s gives 59.
            fps = (int) (frameCount / fpsTimer);
            // Reset to zero rather than reduced by one second, so time past the second is dropped.
            fpsTimer = 0;
            frameCount = 0;
        }

        // fixed-step updates for the accumulated time
        while (accumulator > fixedStep) {
            // The check is strictly greater, so time equal to one step waits for the next frame;
            // e.g. step 0.016 with 0.040 accumulated runs two updates and leaves 0.008. A long
            // frame runs many updates in one render.
            stage.update(fixedStep);
            world.update(fixedStep);
            accumulator -= fixedStep;
        }

        // Only drawing is guarded; an exception from the updates above is not caught here.
        try {
            stage.render();
            world.render();

            if (showFps) {
                stage.renderFps(getFont(), fps);
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("error while render e:" + e, e);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void pause()  {

        LogDispatcher.getInstance().logInfo("DefaultGame: pause");
        stage.pause();
        world.pause();
        // The hook runs after the stage and world have paused.
        onPaused();
    }

    @Override
    public void resume() {
        LogDispatcher.getInstance().logInfo("DefaultGame: resume");
        stage.resume();
        world.resume();
    }

    @Override
    public void dispose()  {
        LogDispatcher.getInstance().logDebug("DefaultGame: dispose");
        stage.dispose();
        world.dispose();

        // Both are disposed only when present; getCurrentScreen returns null unless a subclass
        // overrides it.
        if (resources != null) {
            resources.dispose();
        }
        if (getCurrentScreen() != null) {
            getCurrentScreen().dispose();
        }
    }

    public void onPaused() {
    }

    public Screen getCurrentScreen() {
        return null;
    }

    public void onEvent(String category, String event) {

    }

    public boolean isAdShowing() {
        return false;
    }

    public abstract void loadScene(MovieClip scene);

    public abstract BitmapFont getFont();

    public boolean handleBackPressed() {
        return false;
    }

    public void onEnter() {

    }


    public void onExit() {

    }

    public void onShow() {

    }

    public void onBackPressed() {

    }

    public void onLoadAssets() {

    }

    public void onUnloadAssets() {
    }

    /**
     * Unload runs before load, so assets are rebuilt from scratch.
     */
    public void reloadAssets() {
        onUnloadAssets();
        onLoadAssets();
    }

    public void onFocus() {

    }
}
