/*
 * Runs the startup splash as a state machine over GameConfig.SplashStep: stateChanged starts each
 * step's scene2d actions, stateUpdated polls resource loading, and render picks what to draw from
 * the current state. onEnterFinished builds the loading image and the reusable Actions that move
 * the machine between steps, then enters LOADING. Resources are stepped until they report done,
 * the initial screen assets load once, and after more than one second in the loading states the
 * image shrinks and fades before NONE opens the main menu. Taps during a logo state switch to that
 * logo's skipping state, and act ticks the state machine before the tween manager on every frame.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Scaling;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.utils.Animatable;
import com.alvovia.utils.AnimatableAccessor;
import com.alvovia.fonts.FontCache;
import com.alvovia.utils.StateListener;
import com.alvovia.utils.StateMachine;

public class SplashScreen extends BaseDialog<FindDifferentGame> implements StateListener {

    /* Fade-in, hold and fade-out times of the logos */
    public static final float[] companyLogoTimes = {0.75f, 1.75f, 0.75f};
    /**
     * Each array holds [0] fade-in, [1] hold and [2] fade-out, in seconds, as read by the Actions
     * sequences in onStateChanged. Skipping the company or esrbLogoImage logo uses half of [2],
     * for example 0.75 / 2 = 0.375 seconds.
     */
    public static final float[] esrbLogoTimes = {0.75f, 1.75f, 0.75f};
    /**
     * The game logo's 1.2 second fade-out is used both at the normal end and when skipping, which
     * does not halve it.
     */
    public static final float[] gameLogoTimes = {0.75f, 1.75f, 1.2f};
    /**
     * These four fields are filled lazily by renderLoadingText on its first call; textWidth and
     * textHeight hold the measured caption size used to center it.
     */
    GlyphLayout      glyphLayout = null;
    BitmapFont font  = null;
    float      textWidth;
    float      textHeight;
    /**
     * Localized loading caption; the constructor prefixes it with two spaces on iOS and desktop
     * only, which also widens the measured text there.
     */
    String loadingText;
    
    private aurelienribon.tweenengine.TweenManager tweenManager;
    private StateMachine<GameConfig.SplashStep> stateMachine;
    
    private Image companyLogoImage;
    private Image gameLogoImage;
    private Image loadingImage;
    private Image esrbLogoImage;
    /**
     * Stays true until the first LOADING update in which the resources report done, so
     * loadScreenAssets runs only once.
     */
    private boolean firstFrame;
    /**
     * Reusable end-of-sequence actions, built in onEnterFinished; each one switches state when its
     * sequence reaches it and returns true so it finishes at once.
     */
    private Action stateNoneAction;
    private Action gameLogoEndAction;
    private Action companyLogoEndAction;
    private Action gameLogoStartAction;
    private Action esrbLogoEndAction;
    ShapeRenderer renderer;

    /**
     * The state machine calls these three listener methods with a plain Enum; each one casts to
     * SplashStep and forwards to the matching handler.
     */
    @Override
    public void stateEntered(Enum state) {
        onStateEntered((GameConfig.SplashStep) state);
    }

    @Override
    public void stateUpdated(Enum state, float time) {
        onStateTimer((GameConfig.SplashStep) state, time);
    }

    @Override
    public void stateChanged(Enum state) {
        onStateChanged((GameConfig.SplashStep) state);
    }

    public SplashScreen(final FindDifferentGame game) {
        super(game, true, true, false);
        LogDispatcher.getInstance().logInfo("SplashScreen :");
        firstFrame = true;

        loadingText = getOwner().getHost().localize("game_loading");
        if (isIosOrDesktop()) {
            loadingText = "  " + loadingText;
        }

        // registerAccessor is static on Tween, so the Animatable accessor is registered for every
        // tween before this screen creates the manager that act() updates.
        aurelienribon.tweenengine.Tween.registerAccessor(Animatable.class, new AnimatableAccessor());
        tweenManager = new aurelienribon.tweenengine.TweenManager();

        // Starts in NONE with this screen as its listener; onEnterFinished later moves it to
        // LOADING.
        stateMachine = new StateMachine<GameConfig.SplashStep>(this, GameConfig.SplashStep.NONE);
        renderer = new ShapeRenderer();
    }

    private boolean isIosOrDesktop() {
        return Gdx.app.getType() == Application.ApplicationType.iOS ||
                Gdx.app.getType() == Application.ApplicationType.Desktop;
    }

    private TextureAtlas getAtlas() {
        return GameResources.getInstance().getSplashRegion();
    }

    @Override
    public void onEnterFinished() {
        LogDispatcher.getInstance().logInfo("SplashScreen: show");
        TextureAtlas.AtlasRegion loadingRegion =
                getAtlas().findRegion("loading");
        TextureRegionDrawable loadingDrawable = new TextureRegionDrawable(loadingRegion);
        loadingImage = new Image(loadingDrawable, Scaling.none, Align.center);
        // Centers the image in the stage area minus the extra width and height; for example, a
        // 1080 wide stage, 0 extra width and a 200 wide image give x = (1080 - 0 - 200) / 2 = 440.
        loadingImage.setPosition((stage.getWidth() - getExtraWidth() -
                                          loadingImage.getWidth()) / 2f,
                                 (stage.getHeight() - getExtraHeight() -
                                          loadingImage.getHeight()) / 2f);
        // A centered origin makes the rotation in LOADING and the scale-down in GOTO_MAIN_MENU
        // pivot around the middle of the image.
        loadingImage.setOrigin(Align.center);

        // Loading image starts transparent except on iOS and desktop
        if (!isIosOrDesktop()) {
            loadingImage.getColor().a = 0f;
        }

        stateNoneAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(GameConfig.SplashStep.NONE);
                return true;
            }
        };

        gameLogoEndAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(GameConfig.SplashStep.LOADING);
                return true;
            }
        };

        gameLogoStartAction = new Action() {
            @Override
            public boolean act(float delta) {
                // Runs after the game logo's fade-in and hold; it queues the fade-out and then
                // gameLogoEndAction on the same image, which sets LOADING.
                gameLogoImage.addAction(Actions.sequence(Actions.fadeOut(gameLogoTimes[2]),
                        gameLogoEndAction));
                return true;
            }
        };


        esrbLogoEndAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(GameConfig.SplashStep.LOADING);
                return true;
            }
        };

        companyLogoEndAction = new Action() {
            @Override
            public boolean act(float delta) {
                setState(GameConfig.SplashStep.LOADING);

                return true;
            }
        };

        // LOADING is entered before the image joins the stage, so its rotate action is attached
        // first and starts advancing once the stage acts on the image.
        setState(GameConfig.SplashStep.LOADING);
        stage.addActor(loadingImage);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        // Every touch release is consumed and sent to onTap, whatever the current state.
        onTap();
        return true;
    }

    /**
     * Only the three logo states react: each plays the click and moves to its skipping state. Taps
     * during loading, skipping or menu states do nothing.
     */
    public void onTap() {
        if (getState() == GameConfig.SplashStep.COMPANY_LOGO) {
            GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
            setState(GameConfig.SplashStep.SKIPPING_COMPANY_LOGO);
        } else if (getState() == GameConfig.SplashStep.ESRB_LOGO) {
            GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
            setState(GameConfig.SplashStep.SKIPPING_ESRB_LOGO);
        } else if (getState() == GameConfig.SplashStep.GAME_LOGO) {
            GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
            setState(GameConfig.SplashStep.SKIPPING_GAME_LOGO);
        }

        // Skipping loading not allowed
    }

    /**
     * The only way out of the loading states; both LOADING and LOADING_ADD call it once they have
     * spent more than one second in their state.
     */
    private void skipToMainMenu() {
        setState(GameConfig.SplashStep.GOTO_MAIN_MENU);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        updateStateMachine(delta);

        // The tween manager is ticked after the state machine on every update.
        tweenManager.update(delta);
    }

    public void updateStateMachine(final float delta) {
        stateMachine.update(delta);
    }

    public void setState(GameConfig.SplashStep type) {
        stateMachine.setState(type);
    }

    public GameConfig.SplashStep getState() {
        return stateMachine.getState();
    }

    public void onStateChanged(final GameConfig.SplashStep newState) {
        // Internal logic based on new type acquired
        switch (newState) {
            case NONE: {
                // NONE is reached through stateNoneAction once the loading image has shrunk.
                // Tweens are stopped, the owner is marked ready, its overlay is created, the clear
                // color is set to opaque white, and the main menu is shown with a left transition.
                tweenManager.killAll();
                owner.setReady(true);
                owner.createOverlay();
                owner.setClearColor(new Color(1.0F, 1.0F, 1.0F, 1.0F));
                owner.getStage()
                        .showScreen(new MainMenuScreen(owner), DialogManager.ShowMode.REGULAR, "menu_screen",
                                DialogManager.Transition.TRANSITION_LEFT);
                break;
            }

            case COMPANY_LOGO:
                // Fade-in, hold, fade-out and then companyLogoEndAction, which sets LOADING; with
                // the default times the logo takes 0.75 + 1.75 + 0.75 = 3.25 seconds.
                companyLogoImage.addAction(
                        Actions.sequence(Actions.fadeIn(companyLogoTimes[0]),
                                          Actions.delay(companyLogoTimes[1]),
                                          Actions.fadeOut(companyLogoTimes[2]),
                                          companyLogoEndAction));

                break;

            case ESRB_LOGO:
                esrbLogoImage.addAction(
                        Actions.sequence(Actions.fadeIn(esrbLogoTimes[0]),
                                          Actions.delay(esrbLogoTimes[1]),
                                          Actions.fadeOut(companyLogoTimes[2]),
                                          esrbLogoEndAction));

                break;

            case GAME_LOGO:
                // Only fade-in and hold are queued here; gameLogoStartAction adds the fade-out
                // afterwards, so a skip during the hold clears both and fades out directly.
                gameLogoImage.addAction(Actions.sequence(Actions.fadeIn(gameLogoTimes[0]),
                                                  Actions.delay(gameLogoTimes[1]),
                                                  gameLogoStartAction));
                break;

            case SKIPPING_GAME_LOGO:
                // clearActions drops the pending sequence so that its end action does not also
                // run; the replacement sequence ends in the same action.
                gameLogoImage.clearActions();
                gameLogoImage.addAction(Actions.sequence(Actions.fadeOut(gameLogoTimes[2]),
                                                  gameLogoEndAction));
                break;

            case SKIPPING_COMPANY_LOGO:
                companyLogoImage.clearActions();
                companyLogoImage.addAction(Actions.sequence(Actions.fadeOut(companyLogoTimes[2] / 2F),
                                                  companyLogoEndAction));
                break;

            case SKIPPING_ESRB_LOGO:
                esrbLogoImage.clearActions();
                esrbLogoImage.addAction(Actions.sequence(Actions.fadeOut(esrbLogoTimes[2] / 2F),
                                                  esrbLogoEndAction));
                break;

            case LOADING:
                // No timeout for showing loading
                loadingImage.addAction(Actions.forever(Actions.rotateTo(360000F, 2000F)));
                break;

            case GOTO_MAIN_MENU:
                // Fades out and scales to zero in parallel over one second, then stateNoneAction
                // sets NONE; renderLoadingText shrinks the caption over the same second.
                loadingImage.addAction(
                        Actions.sequence(Actions.parallel(Actions.fadeOut(1F),
                                                  Actions.scaleTo(0.0F, 0.0F, 1.0F)),
                                          stateNoneAction));
                break;

            default:
                break;
        }
    }

    /**
     * No per-state entry work is needed; every action starts in onStateChanged.
     */
    public void onStateEntered(final GameConfig.SplashStep oldState) {
        // No entry actions
    }

    public void onStateTimer(final GameConfig.SplashStep type, float delta) {
        switch (type) {
            case LOADING:
                // Continue once the resources are updated
                if (GameResources.getInstance().updateComponents()) {
                    if (firstFrame) {
                        // Load initial packages once
                        if (!GameResources.getInstance().loadScreenAssets()) {
                            LogDispatcher.getInstance().logError("SplashScreen: !!! !loadPackages", null);
                        }
                        firstFrame = false;
                    }

                    // If more than one second has already passed in LOADING, the screen goes
                    // straight to the menu. Otherwise it enters LOADING_ADD, passing the elapsed
                    // state time along, and LOADING_ADD waits until its own state time exceeds one
                    // second.
                    if (stateMachine.getStateTime() > 1.0f) {
                        skipToMainMenu();
                        break;
                    }

                    stateMachine.setState(GameConfig.SplashStep.LOADING_ADD, stateMachine.getStateTime());
                }
                break;

            case LOADING_ADD:

                if (stateMachine.getStateTime() > 1.0F) {
                    skipToMainMenu();
                }
        }
    }

    public void drawCompanyLogo() {
        stage.draw();
    }

    public void drawEsrbLogo() {
        stage.draw();
    }

    public void drawGameLogo() {
        stage.draw();
    }

    public void renderLoadingText(float delta) {
        stage.draw();
        // The stage, which holds the spinner, is drawn first, and the caption is then drawn with
        // the screen's batch on top of it.
        batch.begin();

        // Lazy initialize font
        if (font == null) {
            // Cache layout object
            glyphLayout = new GlyphLayout();
            // Get font managed by cache
            font = FontCache.getInstance().getFont("black_90").font;

            // Measured once, with the font at scale 1, so the centering below matches the
            // caption's normal size.
            glyphLayout.setText(font, loadingText);
            textWidth = glyphLayout.width;
            textHeight = glyphLayout.height;

        }
        if (getState() == GameConfig.SplashStep.LOADING ||
                getState() == GameConfig.SplashStep.LOADING_ADD) {
            // Centers the text and then lowers it by half the loading image width; for example,
            // height 1920, no extra height, text height 60 and image width 200 give y = (1920 + 60
            // - 200) / 2 = 890.
            font.draw(batch,
                    loadingText,
                    (stage.getWidth() - getExtraWidth() - textWidth) / 2f,
                    (stage.getHeight() - getExtraHeight() + textHeight -
                            loadingImage.getWidth()) / 2f);

        } else if (getState() == GameConfig.SplashStep.GOTO_MAIN_MENU) {
            // Scale falls linearly from 1 to 0 over the one-second fade and is clamped at 0.05;
            // for example, 0.5 seconds into GOTO_MAIN_MENU gives scale 0.5. The layout is measured
            // again so the shrinking text stays centered.
            float alpha =
                    1.0f - stateMachine.getStateTime() / 1.0F * 1.0f;
            alpha = Math.max(0.05f, alpha);
            font.getData().setScale(alpha);

            glyphLayout.setText(font, loadingText);
            textWidth = glyphLayout.width;
            textHeight = glyphLayout.height;

            font.draw(batch,
                    loadingText,
                    (stage.getWidth() - getExtraWidth() - textWidth) / 2f,
                    (stage.getHeight() - getExtraHeight() + textHeight -
                            loadingImage.getWidth()) / 2f);
        }

        batch.end();
        // The scale goes back to 1 after every draw because the font comes from the shared
        // FontCache instance and the fade step changes it.
        font.getData().setScale(1F);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render() {

        // Draws the background first, then one draw routine chosen by state; NONE and any unlisted
        // state draw only the background.
        GameScreen.drawBackground(renderer, stage, getExtraWidth());

        switch (getState()) {
            case COMPANY_LOGO:
            case SKIPPING_COMPANY_LOGO:
                drawCompanyLogo();
                break;

            case LOADING:
            case GOTO_MAIN_MENU:
            case LOADING_ADD:
                renderLoadingText(1 / 60F);
                break;

            case GAME_LOGO:
            case SKIPPING_GAME_LOGO:
                drawGameLogo();
                break;

            case ESRB_LOGO:
            case SKIPPING_ESRB_LOGO:
                drawEsrbLogo();
                break;

            default:
                break;
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        LogDispatcher.getInstance().logInfo("SplashScreen: dispose");
        super.dispose();

        renderer.dispose();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void cancel() {
        // Cancelling the splash exits the whole application instead of closing the screen.
        Gdx.app.exit();
    }
}
