/*
 * Builds the settings dialog from the "settings_screen" movie clip and wires its back, language,
 * sound, ads-off and reset buttons to the owning game and its host. The constructor parks the
 * grass, top cloud with back button, and title animations at their start positions, and
 * onEnterFinished slides them in once the dialog's entry transition ends. The sound and ads status
 * labels are clips whose frame (0 or 1) mirrors owner state; updateAdsStatus runs again on focus
 * gain, on resume and through the Refreshable callback. A ShapeRenderer draws the shared
 * background under the stage every frame and is disposed with the dialog.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.ads.PowerListener;
import com.dalnetec.finddifferent.ads.Refreshable;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.crypto.DisplayObject;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.locale.LocaleRules;
import com.alvovia.utils.InputHierarchy;

/**
 * @par Settings Screen Class
 *
 * Implements Settings Screen
 */
public class SettingsScreen extends BaseDialog<FindDifferentGame> implements Refreshable {

    /**
     * Sound status label
     */
    MovieClip soundStatusLabel;
    /**
     * Ads status label
     */
    MovieClip adsStatusLabel;
    /**
     * Ads Button
     */
    MovieClip adsButton;
    /**
     * Initial color of the ads button
     */
    Color adsButtonColor;
    /**
     * Grass animation
     */
    MainMenuScreen.SlideInPanel grassAnimation;
    /**
     * Back button and top cloud animation
     */
    MainMenuScreen.SideSlider cloudAnimation;
    /**
     * Settings label animation
     */
    MainMenuScreen.BottomSlider titleAnimation;
    /**
     * Screen renderer
     */
    private ShapeRenderer renderer;

    /**
     * Class constructor
     *
     * @param game
     *         Game instance
     */
    public SettingsScreen(final FindDifferentGame game) {
        // Constructor wires every control, then parks the three animated parts off screen so that
        // onEnterFinished can slide them in.
        super("id_settings_screen", game, true, true, false);

        // Listen for ads status changes; unregistered in dispose()
        game.addRefreshable(this);

        // Load panel from its definition
        panel = LibraryManager.createMovieClip("settings_screen", getExtraWidth(), getExtraHeight());

        showMessage("promo_banner");

        // Set back button listener
        final DisplayObject backButton = panel.findObject("back_bttn");
        // Input is enabled on the clip so that a change event can reach the listener below and
        // close the dialog.
        backButton.enableInput();
        backButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // Goes through cancel(), the same path as the dialog's own cancel action, so the
                // click sound and the closing behave the same either way.
                cancel();
            }
        });

        // Sets the four section captions before the language buttons exist; the language listener
        // calls this again after each switch so the captions follow the new locale.
        updateLabels();

        // Set language buttons
        final MovieClip languages = panel.findClip("langs");
        // The shared MainMenuScreen helper builds the language buttons, and the PowerListener runs
        // after a language change. The three trailing arguments are passed as null.
        MainMenuScreen.setupLanguageButtons(game, panel, languages, new PowerListener() {
            @Override
            public void onPowerChanged() {
                // Update the selection and the labels after the language changes
                MainMenuScreen.updateLanguageSelection(languages,
                        getOwner().getLocale()
                                .resolveLocale(LocaleRules.LocaleScope.COMMON));
                updateLabels();
            }
        }, null, null, null);
        // Marks the active language once at construction, using the locale resolved for the COMMON
        // scope, which is the same lookup the listener repeats after each change.
        MainMenuScreen.updateLanguageSelection(languages,
                getOwner()
                        .getLocale()
                        .resolveLocale(LocaleRules.LocaleScope.COMMON));

        // Set sound button
        final MovieClip soundButton = panel.findClip("sound_bttn");
        // The status clip is kept in a field because updateSoundStatus reads it again on every
        // toggle.
        soundStatusLabel = soundButton.findClip("sound_status");
        soundButton.enableInput();
        updateSoundStatus();
        soundButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The click plays before toggleSound, so it goes out under the sound state that
                // was active when the button was pressed.
                GameResources.getInstance().playSoundWithVolume(GameConfig.GameEvent.CLICK_BUTTON, false);
                getOwner().toggleSound();
                // Re-reads isSoundOn after the toggle, so the label shows frame 0 when sound is on
                // and frame 1 when it is off.
                updateSoundStatus();
            }
        });

        // Set adsoff button
        adsButton = panel.findClip("ads_bttn");
        adsStatusLabel = adsButton.findClip("status");
        // Keeps the button actor's color; setupAdsButton reuses its r, g and b and changes only
        // the alpha.
        adsButtonColor = adsButton.getActor().getColor();
        // Sets the status frame now, so the label is right before any focus or refresh event
        // arrives.
        updateAdsStatus();

        // Set reset progress button
        final MovieClip resetButton = panel.findClip("reset_bttn");
        resetButton.enableInput();
        resetButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                // Confirmation goes through the host's dialog handler. The Runnable is the code
                // for the yes choice, and null is passed for the argument that follows it.
                game.getHost()
                        .getDialogHandler()
                        .showDialog(localize("settings_reset_label"),
                                localize("settings_reset_dlg_desc"),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                                        // Resets the round through the host first, so the main
                                        // menu created below is built after the reset.
                                        getOwner().getHost().resetRound();

                                        // Posting the screen change defers it to the render
                                        // thread's next pass. This lets the dialog callback return
                                        // before the stage replaces this screen with a new
                                        // MainMenuScreen that slides in from the right.
                                        Gdx.app.postRunnable(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Post this code
                                                game.getStage()
                                                        .showScreen(new MainMenuScreen(game),
                                                                DialogManager.ShowMode.REGULAR,
                                                                DialogManager.Transition.TRANSITION_RIGHT);
                                            }
                                        });
                                    }
                                }, // End Ok Code
                                null,
                                localize("yes"),
                                localize("no"));
            }
        });

        // Runs after the other buttons are wired, so the ads button reflects the host's ads-off
        // availability at construction time.
        setupAdsButton();

        // The helpers are built from the panel's clips; the back button clip moves together with
        // the top cloud, and the extra width or height is passed in for each slide.
        grassAnimation = new MainMenuScreen.SlideInPanel(panel.findClip("grass"));
        cloudAnimation =
                new MainMenuScreen.SideSlider(panel.findClip("back_bttn"), panel.findClip("cloud_top"), getExtraWidth());
        titleAnimation = new MainMenuScreen.BottomSlider(panel.findClip("settings_label"), getExtraHeight());

        // hide and moveAboveScreen put the three parts in the start positions that onEnterFinished
        // animates from.
        grassAnimation.hide();
        cloudAnimation.hide();
        titleAnimation.moveAboveScreen();

        // Init screen renderer
        renderer = new ShapeRenderer();


        stage.addActor(panel.getActor());
        InputHierarchy.install(panel);     // Local hierarchy of input events
        game.getLocale().localizeMovie(panel); // Localize actor


        // Asks the owner to unload assets at the end of construction; the focus, resume and
        // enter-finished paths later call owner.reloadAssets.
        game.onUnloadAssets();
    }

    /**
     * Resets the button to a disabled look first: input off, every listener removed and alpha 0.6,
     * so repeated calls never stack listeners. Only when isAdsOffAppsAvailable or
     * isAdsOffAvailable is true does it become opaque and get one new listener. For example, with
     * both false the button stays at 60% opacity and has no listener.
     */
    protected void setupAdsButton() {
        adsButton.disableInput();
        adsButton.getActor().getListeners().clear();
        adsButton.getActor().setColor(adsButtonColor.r, adsButtonColor.g, adsButtonColor.b, 0.6F);

        if (owner.getHost().isAdsOffAppsAvailable() || owner.getHost().isAdsOffAvailable()) {
            adsButton.getActor().setColor(adsButtonColor.r, adsButtonColor.g, adsButtonColor.b, 1.0F);
            adsButton.enableInput();
            adsButton.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);

                    // Availability is checked again at tap time, and the apps variant wins when
                    // both are available; if neither holds any longer, the tap only plays the
                    // click.
                    if (owner.getHost().isAdsOffAppsAvailable()) {
                        owner.getStage()
                                .showScreen(new AdsOffAppsScreen(owner),
                                        DialogManager.ShowMode.OVERLAY,
                                        true);
                    } else if (owner.getHost().isAdsOffAvailable()) {
                        owner.getStage()
                                .showScreen(new AdsOffScreen(owner),
                                        DialogManager.ShowMode.OVERLAY,
                                        true);
                    }
                }
            });
        }
    }

    private void updateSoundStatus() {
        soundStatusLabel.gotoAndStop(getOwner().isSoundOn() ? 0 : 1);
    }

    /**
     * Only these four captions are set here, each read from the current locale, so calling it
     * after a language switch refreshes them in place.
     */
    private void updateLabels() {
        panel.findText("language_label_txt").setText(localize("settings_language_lbl"));
        panel.findText("sound_label_txt").setText(localize("settings_sound_lbl"));
        panel.findText("ads_off_label_txt").setText(localize("settings_ads_lbl"));
        panel.findText("reset_label_txt").setText(localize("settings_reset_lbl"));
    }

    /**
     * Localizes given key
     *
     * @param key
     *         String key
     *
     * @return Localized string
     */
    private String localize(final String key) {
        // Reads through the owner's locale on every call, so a language switch takes effect on the
        // next lookup without caching.
        return getOwner().getLocale().getString(key);
    }

    /**
     * Frame 1 is shown when the owner reports that ads should be skipped, and frame 0 otherwise.
     * It is public and runs from the constructor, refresh, focus gain and resume.
     */
    public void updateAdsStatus() {
        if (owner.shouldSkipAds()) {
            adsStatusLabel.gotoAndStop(1);
        } else {
            adsStatusLabel.gotoAndStop(0);
        }
    }

    /**
     * Navigates to the previous screen, discarding current one
     */
    @Override
    public void cancel() {
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        // Plays the click and then closes this dialog through the owner's stage; the back button
        // reaches this through its listener.
        owner.getStage().closeScreen(this, true);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void render() {
        // The background is drawn before super.render draws the stage; with the order reversed,
        // the background would cover the panel.
        GameScreen.drawBackground(renderer, stage, getExtraWidth());
        super.render();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFocusChanged(boolean status) {
        super.onFocusChanged(status);
        // Only a gain of focus acts. It notifies the owner, refreshes the ads label, which may
        // have changed while an overlay such as the ads-off screen was on top, and reloads assets.
        if (status) {
            owner.onFocus();

            updateAdsStatus();

            owner.reloadAssets();
        }

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onResume() {
        super.onResume();
        // Repeats the focus-gain steps after the application resumes.
        owner.onFocus();

        updateAdsStatus();

        owner.reloadAssets();

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onEnterFinished() {
        super.onEnterFinished();
        // All three slides use swingOut over 1.5 seconds. The grass slide also takes an Action
        // that reloads the owner's assets and returns true, so it finishes after one run.
        grassAnimation.show(new Action() {
            @Override
            public boolean act(float delta) {
                owner.reloadAssets();
                return true;
            }
        }, Interpolation.swingOut, 1.5F);
        cloudAnimation.slideInWithInterpolation(Interpolation.swingOut, 1.5F);
        titleAnimation.slideDownWithInterpolation(Interpolation.swingOut, 1.5F);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispose() {
        // After super.dispose, the listener registration for this screen is removed and the
        // ShapeRenderer created in the constructor is freed.
        super.dispose();
        owner.removeAdsOffListener(this);

        renderer.dispose();
    }

    @Override
    public void refresh() {
        // Refreshable callback from the owner; the ads label is the only part of this screen
        // refreshed here.
        updateAdsStatus();
    }


}
