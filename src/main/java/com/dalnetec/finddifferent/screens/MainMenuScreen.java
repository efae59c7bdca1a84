/*
 * Builds the main menu from a library movie clip, wires each button to a click sound plus a
 * screen, dialog, URL or store action, and fills the coin count, progress percentage, promo line
 * and the download, new, ads and power buttons from the host's state. The constructor hides the
 * secondary buttons, the bottom hud and the power slider; after the entry transition,
 * ButtonIntroAnimator spins the lense in twelve steps, reveals buttons on set steps and then
 * brings the hud and power panel in. The nested slider helpers move clips between recorded home
 * positions and computed off-screen offsets with scene2d actions. A language picker expands
 * through ActorGroupSlider and collapses on a pick or when a frame countdown in act runs out. The
 * host's version callback (execute) and the reward callback (onResult) keep the labels current
 * while the screen is registered.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.levelpack.storage.GameData;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;
import com.dalnetec.finddifferent.ads.PowerListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.utils.Align;
import com.alvovia.coins.RewardCallback;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager;
import com.alvovia.common.AdConstants;
import com.alvovia.common.Action;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.PromoMessage;
import com.alvovia.core.BaseGame;
import com.alvovia.core.Languages.AppLocale;
import com.alvovia.locale.LocaleRules;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.screens.BaseDialog;
import com.alvovia.screens.DialogManager;
import com.alvovia.ui.ToastDialog;
import com.alvovia.util.ScreenSize;
import com.evbenix.template.PurchaseConstants;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Serves as the host's version listener through execute and as a reward listener through onResult;
 * both registrations happen in the constructor and are undone in dispose.
 */
public class MainMenuScreen extends BaseDialog implements RewardCallback, Action {

    /**
     * Promo line that refreshPromo hides, resets and refills; it starts hidden and becomes visible
     * only when a promo message is picked.
     */
    TextNode promoMessageLabel;

    /**
     * Passed to setupLanguageButtons so that a language change reruns refreshPromo and the promo
     * text follows the newly stored locale.
     */
    public class RefreshListener implements PowerListener {
        @Override
        public void onPowerChanged() {
            MainMenuScreen.this.refreshPromo();
        }
    }

    /**
     * Seeded with the current time in the constructor and used only by pickPromoMessage for its
     * weighted draw.
     */
    private Random random;

    TextNode powerText;

    /**
     * Static, so the count is shared by every instance and outlives a single screen; each click on
     * the power container adds one, and shouldShowAds turns true once it passes 25.
     */
    public static int clickCount = 0;

    /**
     * Moves one clip vertically: hide drops it below the y it had when wrapped, and show animates
     * it back up to that y.
     */
    public static class SlideInPanel {
        MovieClip panel;
        float homeY;
        /**
         * Placeholder used when show gets no callback; act returns false, so the sequence holding
         * it never finishes and stays on the actor until clearActions runs.
         */
        com.badlogic.gdx.scenes.scene2d.Action emptyAction;

        public SlideInPanel(MovieClip panel) {
            this.panel = panel;
            // The home y is read at construction, so the clip must already sit at its final layout
            // position when it is wrapped.
            this.homeY = panel.getActor().getY();
            this.emptyAction = new com.badlogic.gdx.scenes.scene2d.Action() {

                @Override
                public boolean act(float v) {
                    return false;
                }

            };
        }

        public void hide() {
            panel.setVisible(false);
            this.panel.getActor().clearActions();
            // Each call moves the clip down by one more height from wherever it is, but show
            // always returns to homeY, so the resting point stays the same.
            this.panel.getActor().setY(panel.getActor().getY() - panel.getActor().getHeight());
        }

        public void show(com.badlogic.gdx.scenes.scene2d.Action callback) {
            show(callback, com.badlogic.gdx.math.Interpolation.swingOut, 1);
        }

        /**
         * The move lasts half the given duration, e.g. a duration of 1.2 gives a 0.6 second slide;
         * the callback runs only after the move ends.
         */
        public void show(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            panel.setVisible(true);
            this.panel.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(this.panel.getActor().getX(), this.homeY, 0.5f * duration, interp),
                    callback == null ? emptyAction : callback));
        }

        /**
         * Clearing pending actions first stops a running show from pulling the clip away from
         * homeY afterwards.
         */
        public void showInstantly() {
            panel.setVisible(true);
            this.panel.getActor().clearActions();
            this.panel.getActor().setY(homeY);
        }
    }

    /**
     * Slides a set of clips sideways off and back onto the screen, each by its own offset computed
     * in addActor. The state field records the last command: 0 new, 1 sliding in, 2 sliding out, 3
     * shown instantly, 4 hidden.
     */
    public static class SideSlider {
        float panelWidth;
        int state;
        Set<MovieClip> actors;
        Map<MovieClip, Float> startX;
        Map<MovieClip, Float> offsets;

        public SideSlider(float width) {
            this.panelWidth = width;
            state = 0;
            actors = new HashSet<MovieClip>();
            startX = new HashMap<MovieClip, Float>();
            offsets = new HashMap<MovieClip, Float>();
        }

        public int getState() {
            return state;
        }

        /**
         * Records the clip's current x as its home and an offset that pushes it past the left or
         * right screen edge. Example with panelWidth 100 and a clip width of 40: a left clip at x
         * 30 gets -(30 + 50) - 40 = -120; a right clip at x 400 on a 480 wide screen gets 480 -
         * (400 - 50) + 40 = 170.
         */
        public void addActor(boolean left, MovieClip c) {
            actors.add(c);
            startX.put(c, c.getActor().getX());

            float offset;
            if(left) {
                offset = -(c.getActor().getX() + panelWidth / 2) - c.getActor().getWidth();
            }
            else {
                offset = ScreenSize.width - (c.getActor().getX() - panelWidth / 2) + c.getActor().getWidth();
            }
            offsets.put(c, offset);
        }

        public SideSlider(MovieClip leftClip, MovieClip rightClip, float width) {
            this(width);
            addActor(true, leftClip);
            addActor(false, rightClip);
        }

        /**
         * Moves every clip out by its offset at once; slideIn later moves by minus the offset, so
         * hide must come before slideIn for the clips to land back on their home x.
         */
        public void hide() {
            state = 4;

            for(MovieClip c : actors) {
                c.setVisible(false);
                c.getActor().clearActions();
                c.getActor().moveBy(offsets.get(c), 0);
            }
        }

        public void slideInWithInterpolation(com.badlogic.gdx.math.Interpolation interp, float duration) {
            slideIn(null, interp, duration);
        }

        public void slideInDefault() {
            slideIn(null, com.badlogic.gdx.math.Interpolation.swingOut, 1);
        }

        public void slideInWithCallback(com.badlogic.gdx.scenes.scene2d.Action callback) {
            slideIn(callback, com.badlogic.gdx.math.Interpolation.swingOut, 1);
        }

        /**
         * The callback is chained only after the first clip the set iterates, so it runs once per
         * slide rather than once per clip; HashSet order decides which clip carries it.
         */
        public void slideIn(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            state = 1;

            boolean start = true;
            for(MovieClip c : actors) {
                c.setVisible(true);

                float offset = offsets.get(c);
                if(callback != null && start) {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-offset, 0f, 0.5f * duration, interp), callback));
                    start = false;
                }
                else {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(-offset, 0f, 0.5f * duration, interp));
                }

            }
        }

        public void slideOutDefault() {
            slideOut(null, com.badlogic.gdx.math.Interpolation.linear, 0.5f);
        }

        /**
         * Mirrors slideIn with plus the offset; the clips stay visible during the move, and
         * nothing here hides them once it ends.
         */
        public void slideOut(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            state = 2;

            boolean start = true;
            for(MovieClip c : actors) {
                c.setVisible(true);

                float offset = offsets.get(c);
                if(callback != null && start) {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(offset, 0f, 0.5f * duration, interp), callback));
                    start = false;
                }
                else {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(offset, 0f, 0.5f * duration, interp));
                }

            }
        }

        /**
         * Snaps every clip to its recorded start x and cancels any running slide.
         */
        public void showInstantly() {
            state = 3;

            for(MovieClip c : actors) {
                c.setVisible(true);
                c.getActor().clearActions();
                c.getActor().setX(startX.get(c));
            }
        }
    }

    /**
     * Drops a panel in from above the screen: moveAboveScreen places it there and stores the
     * distance, and slideDown moves it back down by that distance.
     */
    public static class BottomSlider {
        MovieClip panel;
        float height;
        /**
         * Never-finishing placeholder, as in SlideInPanel, used when slideDown gets no callback.
         */
        com.badlogic.gdx.scenes.scene2d.Action hiddenAction;
        float offset;
        float homeY;

        public BottomSlider(MovieClip panel, float height) {
            this.panel = panel;
            this.height = height;
            this.hiddenAction = new com.badlogic.gdx.scenes.scene2d.Action() {

                @Override
                public boolean act(float v) {
                    return false;
                }

            };
            this.homeY = panel.getActor().getY();
        }

        public void moveAboveScreen() {
            // The offset puts the panel's y at screen height plus half of height, e.g. screen
            // height 800, height 100 and y 300 give 800 + 50 - 300 = 550.
            offset = ScreenSize.height + height / 2 - panel.getActor().getY();
            panel.getActor().clearActions();
            panel.getActor().moveBy(0, offset);
            panel.setVisible(false);
        }

        public void slideDownWithInterpolation(com.badlogic.gdx.math.Interpolation interp, float duration) {
            slideDown(hiddenAction, interp, duration);
        }

        public void slideDownDefault() {
            slideDown(hiddenAction, com.badlogic.gdx.math.Interpolation.bounceOut, 1);
        }

        /**
         * Uses the offset from the last moveAboveScreen; without that call the offset is 0 and the
         * panel does not move.
         */
        public void slideDown(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            panel.setVisible(true);

            panel.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.moveBy(0f, -offset, 0.5f * duration, interp),
                    callback == null ? hiddenAction : callback));
        }

    }

    /**
     * Moves a group of clips between two recorded positions each, and toggles touch on an anchor
     * clip: it is disabled while the group moves to its start positions and enabled again at the
     * end positions.
     */
    public static class ActorGroupSlider {
        float panelWidth;
        MovieClip anchor;
        Set<MovieClip> actors;
        Map<MovieClip, com.badlogic.gdx.math.Vector2> startPositions;
        Map<MovieClip, com.badlogic.gdx.math.Vector2> endPositions;

        public ActorGroupSlider(float width, MovieClip anchorButton) {
            this.panelWidth = width;
            this.anchor = anchorButton;
            actors = new HashSet<MovieClip>();
            startPositions = new HashMap<MovieClip, com.badlogic.gdx.math.Vector2>();
            endPositions = new HashMap<MovieClip, com.badlogic.gdx.math.Vector2>();
        }

        /**
         * The start position is where the clip sits when added; the end position vector is stored
         * as given, so one vector passed for several clips is shared by all of them.
         */
        public void addActor(MovieClip actor, com.badlogic.gdx.math.Vector2 endPosition) {
            actors.add(actor);
            startPositions.put(actor, new com.badlogic.gdx.math.Vector2(actor.getActor().getX(), actor.getActor().getY()));
            endPositions.put(actor, endPosition);
        }

        /**
         * Jumps every clip to its end position without animation and re-enables the anchor.
         */
        public void resetPositions() {
            for(MovieClip c : actors) {
                c.getActor().clearActions();
                c.getActor().setPosition(endPositions.get(c).x, endPositions.get(c).y);
            }

            anchor.getActor().setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        }

        public void slideToStartDefault() {
            slideToStart(null, com.badlogic.gdx.math.Interpolation.linear, 0.5f);
        }

        /**
         * As in SideSlider, only the first iterated clip carries the callback, and each move lasts
         * half the duration.
         */
        public void slideToStart(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            boolean start = true;
            for(MovieClip c : actors) {
                c.setVisible(true);
                com.badlogic.gdx.math.Vector2 position = startPositions.get(c);
                if(callback != null && start) {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(position.x, position.y, 0.5f * duration, interp), callback));
                    start = false;
                }
                else {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(position.x, position.y, 0.5f * duration, interp));
                }

            }

            anchor.getActor().setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.disabled);
        }

        public void slideToEndWithCallback(com.badlogic.gdx.scenes.scene2d.Action callback) {
            slideToEnd(callback, com.badlogic.gdx.math.Interpolation.linear, 0.5f);
        }

        public void slideToEnd(com.badlogic.gdx.scenes.scene2d.Action callback, com.badlogic.gdx.math.Interpolation interp, float duration) {
            boolean start = true;
            for(MovieClip c : actors) {
                c.setVisible(true);
                com.badlogic.gdx.math.Vector2 position = endPositions.get(c);
                if(callback != null && start) {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                            com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(position.x, position.y, 0.5f * duration, interp), callback));
                    start = false;
                }
                else {
                    c.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo(position.x, position.y, 0.5f * duration, interp));
                }

            }

            anchor.getActor().setTouchable(com.badlogic.gdx.scenes.scene2d.Touchable.enabled);
        }
    }

    /**
     * Holds the coin label; it is raised to the front in the constructor, and its clicks only add
     * to clickCount.
     */
    MovieClip powerContainer;

    MovieClip giftButton;

    TextNode infoText;
    /**
     * These secondary buttons start hidden and are revealed one at a time by the intro spin.
     */
    final MovieClip infoButton, shareButton, rateButton, settingsButton,
            adsButton, powerButton,
            downloadButton, newButton,
            privacyButton;
    /**
     * Read from the download and new buttons at construction; the update*Button methods reuse
     * their red, green and blue and switch only alpha, 0.6 for disabled and 1 for enabled.
     */
    Color downloadColor, newColor;

    ButtonIntroAnimator lenseAnimator;
    SlideInPanel bottomHud;

    /**
     * Slides the gift button in from the left and the power clip in from the right; it is hidden
     * in the constructor and brought in when the intro spin ends.
     */
    SideSlider powerSlider;

    /**
     * Satisfies the Action interface by handing back the owning game.
     */
    @Override
    public BaseGame getOwner() {
        return getGame();
    }

    /**
     * True only after more than 25 power-container clicks, e.g. the 26th click makes it true.
     */
    public static boolean shouldShowAds() {
        boolean show = false;

        if(clickCount > 25) {
            show = true;
        }
        return show;
    }

    /**
     * Numbers the debug toasts created from onKeyTyped.
     */
    int toastCount = 0;

    /**
     * Order matters here: clips are looked up, listeners wired, secondary buttons hidden and
     * sliders put into their off-screen state before the panel joins the stage; the language
     * slider must exist before setupLanguageButtons registers clips with it, and every label and
     * button is filled before localizeMovie runs over the panel.
     */
    public MainMenuScreen(final FindDifferentGame game) {
        super("id_menu_screen", game, true, true, false);

        panel = LibraryManager.createMovieClip("menu_screen", getExtraWidth(), getExtraHeight());
        promoMessageLabel = panel.findText("mm_message_txt");
        promoMessageLabel.setVisible(false);

        random = new Random(System.currentTimeMillis());

        // Registered here and removed again in dispose; execute and onResult are the callbacks
        // these registrations lead to.
        game.getHost().addVersionListener(this);
        game.addRewardListener(this);

        powerContainer = panel.findClip("power_container");
        powerText = powerContainer.findText("mm_power_txt");
        giftButton = panel.findClip("gift_bttn");
        giftButton.enableInput();
        // The gift button hands off to the host's coin purchase flow.
        giftButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                game.getHost().onCoinsPurchase();
            }
        });

        // Raising both clips keeps them drawn above the rest of the panel.
        powerContainer.getActor().toFront();
        giftButton.getActor().toFront();


        powerContainer.enableInput();
        // This click only counts toward shouldShowAds; it plays no sound and opens nothing.
        powerContainer.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                clickCount++;
            }
        });

        MovieClip playButton = panel.findClip("play_bttn");

        playButton.enableInput();
        playButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                // Play opens the difficulty screen as a regular screen with a leftward transition.
                game.getStage().showScreen(new DifficultyScreen(game), DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
            }
        });

        // The progress percentage label lives inside the play button and is filled by
        // updateProgressText.
        infoText = playButton.findText("info_txt");

        infoButton = panel.findClip("info_bttn");

        shareButton = panel.findClip("share_bttn");

        rateButton = panel.findClip("rate_bttn");

        settingsButton = panel.findClip("settings_bttn");

        adsButton = panel.findClip("ads_bttn");

        powerButton = panel.findClip("power_bttn");

        downloadButton = panel.findClip("download_bttn");

        newButton = panel.findClip("new_bttn");

        privacyButton = panel.findClip("pp_bttn");

        downloadColor = downloadButton.getActor().getColor();
        newColor = newButton.getActor().getColor();

        privacyButton.enableInput();

        infoButton.enableInput();

        shareButton.enableInput();

        rateButton.enableInput();

        settingsButton.enableInput();

        // When the game reports a rate threshold, the rate button makes two full turns around its
        // centre after 3.3 seconds and then pulses to 1.5 scale; otherwise the share button pulses
        // to 1.3 after 4.4 seconds. The actions start at construction even though both buttons
        // stay hidden until the intro reveals them.
        if(game.hasRateThreshold()) {
            rateButton.getActor().setOrigin(Align.center);
            rateButton.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(3.3f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(-720f, 1.2f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.5f, 1.5f, 0.2f, com.badlogic.gdx.math.Interpolation.linear),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.2f, com.badlogic.gdx.math.Interpolation.linear)
            ));
        }
        else {
            shareButton.getActor().setOrigin(Align.center);
            shareButton.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.delay(4.4f),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1.3f, 1.3f, 0.2f, com.badlogic.gdx.math.Interpolation.linear),
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleTo(1f, 1f, 0.2f, com.badlogic.gdx.math.Interpolation.linear)
            ));
        }

        privacyButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event,
                                com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);

                // A null privacy URL in the game data falls back to the identity's default URL.
                String url = getGame().getGameData().getPrivacyUrl();

                if(url != null) {
                    getGame().getIdentity().openUrl(url);
                }
                else {
                    getGame().getIdentity().openDefaultUrl();
                }
            }
        });

        infoButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                // Shows a yes/no dialog; Yes opens a fixed licence URL and No passes null, so it
                // does nothing.
                getGame().getHost().getDialogHandler().showDialog(localize("cc_license_dlg_title"), localize("cc_license_dlg_message"), new Runnable() {
                    @Override
                    public void run() {
                        getGame().getIdentity().openUrl("http://creativecommons.org/licenses/by-sa/4.0/");
                    }
                }, null, localize("yes"), localize("no"));
            }
        });

        shareButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                // Shares the localized invite text followed by the share URL on its own line.
                getGame().onEvent(localize("tell"), localize("gs_share_play_game") + "\n" + getGame().getIdentity().getShareUrl());
            }
        });

        rateButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                getGame().showRateDialogWithExit(false, false);
            }
        });

        settingsButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {
            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                // Settings opens as an overlay above this menu rather than replacing it.
                game.getStage().showScreen(new SettingsScreen(game), DialogManager.ShowMode.OVERLAY, true);
            }
        });

        // All nine secondary buttons start hidden; spinAction makes them visible on steps 2 to 8,
        // 10 and 11.
        privacyButton.setVisible(false);
        infoButton.setVisible(false);
        shareButton.setVisible(false);
        rateButton.setVisible(false);
        settingsButton.setVisible(false);
        adsButton.setVisible(false);
        powerButton.setVisible(false);
        downloadButton.setVisible(false);
        newButton.setVisible(false);

        lenseAnimator = new ButtonIntroAnimator(panel.findClip("lense"));

        bottomHud = new SlideInPanel(panel.findClip("bottom_hud_bg"));
        // Hidden now so that bottomHud.show can later animate it back up to the y captured just
        // above.
        bottomHud.hide();


        powerSlider = new SideSlider(giftButton, panel.findClip("power"),
                getExtraWidth());
        // Moves the gift button and power clip off screen and sets state 4 until the intro slides
        // them in.
        powerSlider.hide();

        // Used by render to draw the background and released in dispose.
        shapeRenderer = new ShapeRenderer();

        stage.addActor(panel.getActor());

        languagesGroup = panel.findClip("languages");
        mmLanguageButton = languagesGroup.findClip("mm_language");
        MovieClip locCurrentLanguage = mmLanguageButton.findClip("loc_current_language");
        langsGroup = languagesGroup.findClip("langs");

        mmLanguageButton.enableInput();
        // Opens the language list: hides the current-language button, expands the list, starts a
        // 240 frame countdown after which act closes it again, and slides the power panel out when
        // the list would cover it.
        mmLanguageButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

            @Override
            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);

                mmLanguageButton.setVisible(false);
                langsGroup.setVisible(true);

                // Counted down once per act call, e.g. about four seconds at 60 frames per second.
                countdown = 240;

                languageSlider.slideToStartDefault();

                com.badlogic.gdx.math.Vector2 bottomLeft =
                        new com.badlogic.gdx.math.Vector2(langsGroup.getActor().getX(), langsGroup.getActor().getY());
                com.badlogic.gdx.math.Vector2 topRight =
                        new com.badlogic.gdx.math.Vector2(langsGroup.getActor().getX() + langsGroup.getActor().getWidth(), langsGroup.getActor().getY() + langsGroup.getActor().getHeight());

                // Converts the list's corners to stage coordinates so they can be compared with
                // the x values of the gift button and the power container.
                langsGroup.getActor().localToStageCoordinates(bottomLeft);
                langsGroup.getActor().localToStageCoordinates(topRight);

                // move the power panel away when the language list would overlap it
                if(!(giftButton.getActor().getX() + giftButton.getActor().getWidth() * 1.2f < bottomLeft.x)
                        || !(powerContainer.getActor().getX() - powerContainer.getActor().getWidth() * 0.1f > topRight.x)) {
                    powerSlider.slideOutDefault();
                }
            }
        });

        // The current-language indicator's position is carried from the language button's space
        // through the stage into the list's space, giving the point every language clip collapses
        // onto.
        com.badlogic.gdx.math.Vector2 startPos = new com.badlogic.gdx.math.Vector2(locCurrentLanguage.getActor().getX(), locCurrentLanguage.getActor().getY());
        mmLanguageButton.getActor().localToStageCoordinates(startPos);
        langsGroup.getActor().stageToLocalCoordinates(startPos);

        // The anchor is the power container, so its clicks are blocked while the list expands and
        // allowed again once it collapses.
        languageSlider = new ActorGroupSlider(getExtraWidth(), powerContainer);

        // Every language clip gets startPos as its collapsed end position; picking any language
        // refreshes the pointer and collapses the list, and RefreshListener reruns refreshPromo
        // after an actual change.
        setupLanguageButtons(game, panel, langsGroup,
                new RefreshListener(),
                new Runnable() {
                    @Override
                    public void run() {
                        updateLanguageSelection(langsGroup, getGame().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON));

                        finishIntro();
                    }
                },
                languageSlider, startPos);
        // The list starts hidden and collapsed; resetPositions snaps every language clip onto
        // startPos.
        langsGroup.setVisible(false);
        languageSlider.resetPositions();

        showMessage("promo_banner");

        updateLanguageSelection(langsGroup, getGame().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON));

        game.onFocus();

        updatePowerText();
        refreshPromo();

        updateProgressText();

        updateDownloadButton();

        updateNewButton();
        updateAdsButton();

        updatePowerButton();

        // Runs after every label above has been filled.
        game.getLocale().localizeMovie(panel);

        game.onShow();
    }

    /**
     * Casts the base owner; every owner use in this class assumes a FindDifferentGame.
     */
    public FindDifferentGame getGame() {
        return (FindDifferentGame)owner;
    }

    private ShapeRenderer shapeRenderer;
    MovieClip languagesGroup, mmLanguageButton;
    private MovieClip langsGroup;
    ActorGroupSlider languageSlider;

    public void updatePowerText()
    {
        // Shows the host's coin count as plain text; onResult and the focus and entry handlers
        // call it again.
        powerText.setText("" + getGame().getHost().getCoins());
    }

    /**
     * For each locale with index i, clip lang_(i+1) is set to frame i and its pointer is shown
     * only for selectedLanguage; e.g. index 0 uses clip lang_1 at frame 0. Clips without a
     * lang_pointer child only get their frame set.
     */
    public static void updateLanguageSelection(MovieClip langsGroup, AppLocale selectedLanguage) {
        for(Map.Entry<AppLocale, Integer> l : GameResources.getInstance().getLanguageIndexes().entrySet()) {
            int langIndex = l.getValue();
            MovieClip langClip = langsGroup.findClip("lang_" + (langIndex + 1));
            langClip.gotoAndStop(langIndex);
            MovieClip langPointer = langClip.findClip("lang_pointer");
            if(langPointer != null) {
                langPointer.setVisible(false);
                if(selectedLanguage == l.getKey()) {
                    langPointer.setVisible(true);
                }
            }

        }
    }

    /**
     * Looks the key up in the game's current locale strings.
     */
    public String localize(String key) {
        return getGame().getLocale().getString(key);
    }

    /**
     * Starts the intro spin once the entry transition ends, saves the update checker's count when
     * a checker exists, and asks the host for a version check.
     */
    @Override
    public void onEnterFinished() {
        super.onEnterFinished();
        lenseAnimator.start();
        // The update checker may be null; the seen level count is saved only when it is present.
        if(getGame().getHost().getUpdateChecker() != null) {
            getGame().getHost().getUpdateChecker().saveCurrentCount();
        }
        getGame().getHost().checkVersion(false);

    }

    /**
     * The back action asks for confirmation first; only Yes reaches the game's onBackPressed.
     */
    @Override
    public void cancel() {
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        ((FindDifferentGame)owner).getHost().getDialogHandler().showDialog(localize("exit_game_dlg_title"), localize("exit_game_dlg_body"), new Runnable() {

            @Override
            public void run() {
                ((FindDifferentGame)owner).onBackPressed();
            }

        }, null, localize("yes"), localize("no"));
    }

    /**
     * Re-entering repeats the constructor's refresh of coins, promo and language pointer, then
     * reloads assets and relocalizes the panel; progress and the four status buttons are not
     * refreshed here.
     */
    @Override
    public void onEnter() {
        super.onEnter();

        ((FindDifferentGame)owner).onFocus();

        updatePowerText();

        refreshPromo();

        updateLanguageSelection(langsGroup, getGame().getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON));
        showMessage("promo_banner");

        ((FindDifferentGame)owner).reloadAssets();

        ((FindDifferentGame)owner).getLocale().localizeMovie(panel);
    }

    /**
     * On gaining focus the coin text, promo, assets and localization are refreshed; the version
     * check and the interstitial timer reset run on both gain and loss of focus.
     */
    @Override
    public void onFocusChanged(boolean focused) {
        super.onFocusChanged(focused);
        if(focused) {
            ((FindDifferentGame)owner).onFocus();

            updatePowerText();
            refreshPromo();
            ((FindDifferentGame)owner).reloadAssets();
            ((FindDifferentGame)owner).getLocale().localizeMovie(panel);
        }

        getGame().getHost().checkVersion(false);
        getGame().getInterstitialTimer().reset();
    }

    /**
     * Releases the shape renderer, removes both listeners added in the constructor and saves the
     * update checker's count when a checker exists.
     */
    @Override
    public void dispose()
    {
        super.dispose();

        shapeRenderer.dispose();

        ((FindDifferentGame)owner).getHost().removeVersionListener(this);
        ((FindDifferentGame)owner).removeRewardListener(this);

        if(getGame().getHost().getUpdateChecker() != null) {
            getGame().getHost().getUpdateChecker().saveCurrentCount();
        }
    }

    /**
     * Reward callback: the reward amount is ignored and the coin label is read again from the
     * host.
     */
    @Override
    public void onResult(int reward) {
        updatePowerText();
    }

    /**
     * Static so other screens can wire the same language clips. Each clip lang_(index+1) is
     * registered with slider when one is given, using startPos as its end position. A click on a
     * different locale stores it, relocalizes root, reloads strings for the TEXT scope and
     * notifies powerListener; callback runs on every click, including one on the language already
     * selected.
     */
    public static void setupLanguageButtons(final FindDifferentGame game, final MovieClip root, MovieClip langs,
                                            final PowerListener powerListener,
                                            final Runnable callback, ActorGroupSlider slider, com.badlogic.gdx.math.Vector2 startPos) {
        for(final Map.Entry<AppLocale, Integer> l : GameResources.getInstance().getLanguageIndexes().entrySet()) {
            MovieClip langButton = langs.findClip("lang_" + (l.getValue() + 1));

            if(slider != null) {
                slider.addActor(langButton, startPos);
            }

            langButton.enableInput();
            langButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    if(game.getLocale().resolveLocale(LocaleRules.LocaleScope.COMMON) != l.getKey()) {
                        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                        game.getLocale().setStoredLocale(l.getKey());

                        game.getLocale().localizeMovie(root);
                        GameResources.getInstance().loadStrings(
                                game.getLocale().resolveLocale(LocaleRules.LocaleScope.TEXT));

                        if(powerListener != null) {
                            powerListener.onPowerChanged();
                        }
                    }

                    if(callback != null) {
                        callback.run();
                    }
                }

            });
        }
    }

    /**
     * Version listener callback: refreshes the promo, the progress text and the download and new
     * buttons; the ads and power buttons are left as they are.
     */
    @Override
    public void execute() {
        refreshPromo();
        updateProgressText();
        updateDownloadButton();
        updateNewButton();

    }

    /**
     * Clearing the label's listeners before picking keeps repeated refreshes from stacking click
     * handlers. A picked message is shown even when its text cannot be set; a link takes
     * precedence over a package id, and with neither the label stays unclickable.
     */
    protected void refreshPromo() {
        promoMessageLabel.setVisible(false);
        promoMessageLabel.reset();
        promoMessageLabel.getActor().getListeners().clear();

        GameVersion<GameData> upd = ((FindDifferentGame)owner).getHost().getLatestVersion();

        if(upd != null) {
            // The PROMO scope together with the locale overrides decides the locale that filters
            // messages.
            AppLocale displayLoc = ((FindDifferentGame)owner).getLocale().resolveLocale(LocaleRules.LocaleScope.PROMO, ((FindDifferentGame)owner).getLocale().getLocaleRules().getLocaleOverrides());
            final PromoMessage msg =
                    pickPromoMessage(upd.getPromoMessages(), AdConstants.ResizeMode.DEVIDE, displayLoc);
            if(msg != null) {
                promoMessageLabel.setVisible(true);

                Map<String, String> pm = msg.getText();

                if(pm != null) {
                    // Text lookup failures are swallowed, leaving the label with its reset text.
                    try {
                        promoMessageLabel.setText(((FindDifferentGame)owner).getLocale().getPromoText(pm));
                    } catch (Exception e) {

                    }
                }

                final String link = msg.getLink();

                if(link != null) {
                    promoMessageLabel.setClickable(true);
                    promoMessageLabel.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                        @Override
                        public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                            try {
                                ((FindDifferentGame)owner).getIdentity().openUrl(link);
                            }
                            catch(Exception e) {

                            }
                        }
                    });
                }
                else {
                    if(msg.getPackageId() != null) {
                        promoMessageLabel.setClickable(true);
                        promoMessageLabel.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                            @Override
                            public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                                // Registers the package as awaited with reward type NOTHING before
                                // opening the store; each step has its own try, so a failure in
                                // the first still lets the store open.
                                try {
                                    if(msg.getPackageId() != null) {
                                        getGame().getCoinsManager().waitForReward(msg.getPackageId(),0,null,
                                                AdConstants.PlacementId.MAIN_MENU_NOTICE.getValue(), RewardManager.RewardType.NOTHING);
                                    }
                                } catch (Exception ex) { }


                                try {
                                    ((FindDifferentGame)owner).getIdentity().openStore(msg.getStoreId());
                                }
                                catch(Exception e) {

                                }
                            }
                        });
                    }
                }
            }
        }
    }

    /**
     * Weighted random pick: sums promoWeight over all messages, draws a score from 0 up to the
     * total and returns the first message whose running sum exceeds it. Example with weights 3, 0
     * and 5: the total is 8, scores 0 to 2 pick the first and 3 to 7 the third, and the
     * zero-weight message is never picked. Returns null for a null list or a total of 0.
     */
    private PromoMessage pickPromoMessage(List<PromoMessage> messages,
                                          AdConstants.ResizeMode strategy, AppLocale loc) {
        PromoMessage pack = null;

        if(messages == null) {
            return null;
        }

        int total = 0;
        for (PromoMessage pm : messages) {
            total = total + promoWeight(pm, strategy, loc);
        }
        if (total > 0) {
            int win_score = Math.abs(random.nextInt()) % total;
            int current_score = 0;

            for (PromoMessage p : messages) {
                current_score += promoWeight(p, strategy, loc);
                if (win_score < current_score) {
                    return p;
                }
            }
        }
        return pack;
    }

    /**
     * Starts from the message weight and drops it to 0 when the locale filter rejects loc: type in
     * needs the lower-cased code in the list, type out needs it absent. An installed package also
     * gives 0; an already rewarded package is scaled by strategy, with DEVIDE giving integer
     * weight / 6, e.g. 20 becomes 3. Exceptions leave the weight as computed so far.
     */
    private int promoWeight(PromoMessage pm, AdConstants.ResizeMode strategy, AppLocale loc) {
        if(pm == null) {
            return 0;
        }

        int weight = pm.getWeight();

        AdPartLoc locs = pm.getLoc();

        if(locs != null) {
            try {
                if(locs.getLocType().equalsIgnoreCase("in")) {
                    if(!locs.getLocs().contains(loc.getCode().toLowerCase())) {
                        return 0;
                    }
                }
                else if(locs.getLocType().equalsIgnoreCase("out")) {
                    if(locs.getLocs().contains(loc.getCode().toLowerCase())) {
                        return 0;
                    }
                }
            } catch(Exception e) {

            }
        }


        String pid = pm.getPackageId();

        if(pid != null && !pid.isEmpty()) {
            if(getGame().getHost().isAppInstalled(pid)) {
                weight = 0;
            }
            else {
                try {
                    // isNotRewarded returning false means the package was already rewarded, so the
                    // message is weakened or dropped by strategy.
                    if(!((FindDifferentGame)owner).getCoinsManager().isNotRewarded(pid)) {
                        switch (strategy) {
                            case DEVIDE:
                                weight = pm.getWeight() / 6;
                                break;
                            case SKIP:
                                weight = 0;
                                break;
                            case USE_AS_IS:
                                weight = pm.getWeight();
                                break;
                            default:
                                weight = pm.getWeight() / 6;
                                break;
                        }
                    }
                } catch (Exception ex) { }
            }
        }


        return weight;
    }

    /**
     * Works only on desktop; elsewhere it returns false so the key goes on to other handlers,
     * while on desktop every key is reported as handled.
     */
    @Override
    public boolean onKeyTyped(int keycode) {
        // debug shortcuts, desktop only
        if(Gdx.app.getType() != com.badlogic.gdx.Application.ApplicationType.Desktop) return false;

        // Sends the id of one waiting reward, the first the key set yields, to the dialog manager;
        // nothing happens when none is waiting.
        if(keycode == 105) {
            Map<String, RewardData.RewardAppData> waiting = ((FindDifferentGame)owner).getCoinsManager().getRewardData().getWaiting();

            if(!waiting.isEmpty()) {
                ((FindDifferentGame)owner).getDialogManager().send(waiting.keySet().iterator().next());
            }
        }

        // Adds a numbered test toast to the world.
        if(keycode == 116) {
            toastCount++;
            ((FindDifferentGame)owner).getWorld().add(new ToastDialog(owner, "toast", "test" + " toast #" + toastCount));
        }

        return true;
    }

    /**
     * Frames left before the open language list closes itself; 0 means no timer is running.
     */
    int countdown;

    @Override
    public void act(float delta) {
        super.act(delta);

        // Only a positive count ticks, so finishIntro runs once when it reaches 0 and not again
        // until the list is reopened.
        if(countdown > 0) {
            countdown--;
            if(countdown <= 0) {
                finishIntro();
            }
        }
    }

    @Override
    public void render() {
        // The background is drawn first so the stage drawn by super.render sits on top of it.
        GameScreen.drawBackground(shapeRenderer, stage, getExtraWidth());
        super.render();
    }

    /**
     * Spins the lense clip in 30 degree steps (360 over 12) of 0.06 seconds each (0.72 over 12),
     * running spinAction after each step.
     */
    public class ButtonIntroAnimator {
        float frame;
        MovieClip button;
        float speed = 0.72f;
        final int steps = 12;
        float totalRotation = 360;

        public ButtonIntroAnimator(MovieClip button) {
            frame = 0;
            this.button = button;

            MovieClip circle = button.findClip("play_bttn");

            // Puts the rotation origin at the centre of the inner play_bttn clip, with the
            // vertical position computed as the lense height minus the circle's centre y.
            button.getActor().setOrigin(circle.getX() + circle.getWidth() / 2, button.getHeight() - (circle.getHeight() / 2 + circle.getY()));
        }

        // each spin step reveals the next menu button; the last one brings in the hud
        com.badlogic.gdx.scenes.scene2d.Action spinAction = new com.badlogic.gdx.scenes.scene2d.Action() {

            @Override
            public boolean act(float v) {
                // frame counts completed rotation steps; it is a float compared against whole
                // numbers, and each call adds exactly 1.
                frame++;

                boolean stepCompleted = true;

                // On the 12th step the rotation is reset, the forever loop is cleared and the
                // action returns false instead of completing. The hud then rises over 0.6 seconds
                // and reloads assets when it arrives, and the power slider comes in and, once
                // there, pulses the lense up by 0.12 scale and back, 0.2 seconds each way.
                if(frame == steps) {
                    button.getActor().setRotation(0);
                    button.getActor().clearActions();
                    stepCompleted = false;

                    bottomHud.show(new com.badlogic.gdx.scenes.scene2d.Action() {
                        @Override
                        public boolean act(float delta) {
                            ((FindDifferentGame)owner).reloadAssets();
                            return true;
                        }
                    }, com.badlogic.gdx.math.Interpolation.swingOut, 1.2f);

                    powerSlider.slideIn(new com.badlogic.gdx.scenes.scene2d.Action() {

                        @Override
                        public boolean act(float v) {
                            button.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy(0.12f, 0.12f, 0.2f, com.badlogic.gdx.math.Interpolation.exp5Out),
                                    com.badlogic.gdx.scenes.scene2d.actions.Actions.scaleBy(-0.12f, -0.12f, 0.2f, com.badlogic.gdx.math.Interpolation.exp5In)));
                            return true;
                        }

                    }, com.badlogic.gdx.math.Interpolation.swingOut, 1.2f);
                }
                else {
                    // Steps 1 and 9 reveal nothing; steps 2 to 8, 10 and 11 each reveal one
                    // button.
                    if(frame == 2) {
                        privacyButton.setVisible(true);
                    }

                    if(frame == 3) {
                        infoButton.setVisible(true);
                    }

                    if(frame == 4) {
                        shareButton.setVisible(true);
                    }

                    if(frame == 5) {
                        rateButton.setVisible(true);
                    }

                    if(frame == 6) {
                        settingsButton.setVisible(true);
                    }

                    if(frame == 7) {
                        adsButton.setVisible(true);
                    }

                    if(frame == 8) {
                        powerButton.setVisible(true);
                    }

                    if(frame == 10) {
                        downloadButton.setVisible(true);
                    }

                    if(frame == 11) {
                        newButton.setVisible(true);
                    }
                }

                // Returning true lets the sequence finish so forever starts the next rotation
                // step.
                return stepCompleted;
            }

        };

        /**
         * frame is not reset here, so counting continues from its current value.
         */
        public void start() {
            button.getActor().addAction(com.badlogic.gdx.scenes.scene2d.actions.Actions.forever(com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence(
                    com.badlogic.gdx.scenes.scene2d.actions.Actions.rotateBy(totalRotation / steps, speed / steps), spinAction)));
        }
    }

    /**
     * Walks packs 1 to getUpdateCount for each round index and counts saved levels whose
     * difference is found; a pack with no saved levels adds 10 to the total. Example: one pack
     * with 20 levels and 5 found plus one empty pack gives 5 * 100 / 30 = 16 by integer division;
     * a total of 0 returns 0.
     */
    public int getFoundPercent() {
        FindDifferentGameConfig config = getGame().getHost();

        int reached = 0;
        int total = 0;

        for(int difficulty = 0; difficulty < config.getUpdateCount(); difficulty ++) {
            for(Integer level : config.getRoundIndexes()) {

                LevelPackSD<LevelSD> difficultyData = config.loadLevelPackSD(config.createLevelPackId(config.getPackPrefix(), (difficulty + 1)), level);


                List<LevelSD> levelDatas = difficultyData.getLevelsSavedData();

                if(levelDatas.size() == 0) {
                    total += 10;
                }

                for(LevelSD levelData : levelDatas) {
                    reached += levelData.isDifferenceFound(level) ? 1 : 0;

                    total++;

                }
            }
        }


        return total != 0 ? (reached * 100 / total) : 0;
    }

    /**
     * Resets to the dimmed look with no listeners, then enables the button when either ads-off
     * option exists; on click the apps option wins over the plain ads-off screen. Clearing first
     * keeps repeated calls from adding duplicate handlers.
     */
    protected void updateAdsButton() {
        adsButton.disableInput();
        adsButton.getActor().getListeners().clear();
        adsButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 0.6f);

        if(((FindDifferentGame)owner).getHost().isAdsOffAppsAvailable() || ((FindDifferentGame)owner).getHost().isAdsOffAvailable()) {
            adsButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
            adsButton.enableInput();
            adsButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    if(((FindDifferentGame)owner).getHost().isAdsOffAppsAvailable()) {
                        ((FindDifferentGame)owner).getStage().showScreen(new AdsOffAppsScreen(
                                        (FindDifferentGame)owner),
                                DialogManager.ShowMode.OVERLAY, true);
                    }
                    else if(((FindDifferentGame)owner).getHost().isAdsOffAvailable()) {
                        ((FindDifferentGame)owner).getStage().showScreen(new AdsOffScreen(
                                        (FindDifferentGame)owner),
                                DialogManager.ShowMode.OVERLAY, true);
                    }
                }

            });
        }
    }

    /**
     * Enabled only when the host has a purchase type other than NONE; a click dispatches that
     * purchase.
     */
    protected void updatePowerButton() {
        powerButton.disableInput();
        powerButton.getActor().getListeners().clear();
        powerButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 0.6f);

        if(((FindDifferentGame)owner).getHost().getPurchaseType() != PurchaseConstants.PurchaseType.NONE) {
            powerButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
            powerButton.enableInput();
            powerButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    getGame().getHost().dispatchPurchase();
                }

            });
        }
    }

    /**
     * Two enabled cases: an available update shows frame 0 and opens the latest version's new
     * package id, or the default URL when there is none; otherwise a new version id from the game
     * data that is neither installed nor rewarded shows frame 1 and opens its store id unless the
     * latest version names a package. Anything else leaves the button dimmed at frame 0.
     */
    protected void updateNewButton() {
        newButton.disableInput();
        newButton.getActor().getListeners().clear();
        newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 0.6f);
        newButton.gotoAndStop(0);

        final FindDifferentGameConfig host = getGame().getHost();

        if(host.isUpdateAvailable()) {
            newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
            newButton.enableInput();
            newButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    if(host.getLatestVersion() == null || host.getLatestVersion().getNewPackageId() == null || host.getLatestVersion().getNewPackageId().isEmpty()) {
                        getGame().getIdentity().openDefaultUrl();
                    }
                    else {
                        getGame().getIdentity().openStore(host.getLatestVersion().getNewPackageId());
                    }
                }

            });
        }
        else if(getGame().getGameData() != null && getGame().getGameData().getNewVerId() != null &&
                !host.isAppInstalled(getGame().getGameData().getNewVerId()) &&
                getGame().getCoinsManager().isNotRewarded(getGame().getGameData().getNewVerId())) {
            newButton.getActor().setColor(newColor.r, newColor.g, newColor.b, 1f);
            newButton.enableInput();
            newButton.gotoAndStop(1);
            newButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    if(host.getLatestVersion() == null || host.getLatestVersion().getNewPackageId() == null || host.getLatestVersion().getNewPackageId().isEmpty()) {
                        getGame().getIdentity().openStore(getGame().getGameData().getNewVerStoreId());
                    }
                    else {
                        getGame().getIdentity().openStore(host.getLatestVersion().getNewPackageId());
                    }
                }

            });
        }
    }

    /**
     * Dims the button and hides its badge unless the host reports levels not yet downloaded; then
     * the badge shows the count, e.g. 7 becomes +7, and a click sets EASY difficulty and opens the
     * EASY levels screen.
     */
    protected void updateDownloadButton() {
        MovieClip downloadCircle = downloadButton.findClip("circle");
        TextNode counter = downloadButton.findText("mm_count_txt");

        downloadButton.disableInput();
        downloadButton.getActor().getListeners().clear();
        downloadButton.getActor().setColor(downloadColor.r, downloadColor.g, downloadColor.b, 0.6f);

        downloadCircle.setVisible(false);
        counter.setVisible(false);

        int levelsLeft = getGame().getHost().countLevelsNotDownloaded();

        if(levelsLeft > 0) {
            downloadButton.getActor().setColor(downloadColor.r, downloadColor.g, downloadColor.b, 1f);
            downloadCircle.setVisible(true);
            counter.setVisible(true);
            counter.setText("+" + levelsLeft);
            downloadButton.enableInput();
            downloadButton.addChangeListener(new com.badlogic.gdx.scenes.scene2d.utils.ChangeListener() {

                @Override
                public void changed(com.badlogic.gdx.scenes.scene2d.utils.ChangeListener.ChangeEvent event, com.badlogic.gdx.scenes.scene2d.Actor actor) {
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    ((FindDifferentGame)owner).getHost().setDifficulty(GameConfig.Difficulty.EASY.getValue());

                    ((FindDifferentGame)owner).getStage().showScreen(new LevelsScreen(((FindDifferentGame)owner), GameConfig.Difficulty.EASY), DialogManager.ShowMode.REGULAR, DialogManager.Transition.TRANSITION_LEFT);
                }
            });
        }
    }

    /**
     * Shows getFoundPercent with a percent sign, e.g. 16 becomes 16%.
     */
    public void updateProgressText() {
        infoText.setText(getFoundPercent() + "%");
    }

    /**
     * Zeroing the countdown first stops act from calling this again. The list collapses onto
     * startPos and only then swaps back to the current-language button; the power slider returns
     * only if opening the list slid it out, which leaves state 2.
     */
    private void finishIntro() {
        countdown = 0;

        languageSlider.slideToEndWithCallback(new com.badlogic.gdx.scenes.scene2d.Action() {

            @Override
            public boolean act(float v) {
                mmLanguageButton.setVisible(true);
                langsGroup.setVisible(false);

                return true;
            }

        });


        if(powerSlider.getState() == 2) {
            powerSlider.slideInDefault();
        }
    }
}
