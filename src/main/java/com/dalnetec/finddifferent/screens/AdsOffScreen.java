/*
 * Smaller ads-off dialog offering only the coin purchase, with no promo list or installed count.
 * The constructor finds the button and labels, fills them, and registers the screen as a
 * refreshable and reward listener. refreshPowerButton, refreshCoinLabel and refreshStatus redraw
 * from the owner's current state. They rerun after a purchase, on refresh(), on onResult() and
 * each time the screen becomes visible. Whether ads are off is read only through shouldSkipAds().
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.GameConfig.GameEvent;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.ads.Refreshable;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.coins.RewardCallback;
import com.alvovia.screens.BaseDialog;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.layout.PanelLayout;

/**
 * Registers with the game in the constructor, so outside coin or reward changes reach refresh()
 * and onResult().
 */
public class AdsOffScreen extends BaseDialog<FindDifferentGame> implements Refreshable, RewardCallback {
    private MovieClip powerButton;
    private Color powerButtonColor;
    private TextNode powerLabel;
    private TextNode adsStatusLabel;

    private Table container;
    private ShapeRenderer renderer;

    public AdsOffScreen(final FindDifferentGame game) {
        super("id_adsoffnr_screen", game, true, true, false);
        // The panel must exist before the findClip and findText calls below.
        panel = LibraryManager.createMovieClip("adsoffnr_screen", getExtraWidth(), getExtraHeight());
        game.addRefreshable(this);
        game.addRewardListener(this);

        // ===================== Power Bttn ==============================================
        this.powerButton = panel.findClip("ads_off_per_power_bttn");
        // The price text is set only here; refreshPowerButton changes colour and listeners but not
        // this label.
        this.powerButton.findText("power_count_txt").setText("" + game.getConfig().getAdsOffPowerPrice());
        // Copy of the starting colour, so full alpha can be restored after the button has been
        // dimmed to 0.6.
        this.powerButtonColor = new Color(powerButton.getActor().getColor());


        this.powerLabel = panel.findClip("power_container").findText("mm_power_txt");
        this.adsStatusLabel = panel.findText("ads_status_txt");

        // Uses the "ads_off_nr_desc" key, the description for this listless variant.
        panel.findText("ads_desc_txt").setText(game.getHost().localize("ads_off_nr_desc"));
        


        final MovieClip backButton = panel.findClip("back_bttn");
        backButton.enableInput();
        backButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                cancel();
            }
        });

        container = new Table();
        container.top().left();

        game.onFocus();
        
        // Initial fill of the button and labels, before localization and layout are applied to the
        // panel.
        refreshPowerButton();
        refreshCoinLabel();
        refreshStatus();

        renderer = new ShapeRenderer();

        game.getLocale().localizeMovie(panel);
        PanelLayout.apply(panel);

        stage.addActor(panel.getActor());
        game.onUnloadAssets();
    }

    /**
     * Rebuilds the button on every call. It disables input and clears all listeners, then dims it
     * to alpha 0.6 and leaves it inert when ads are off, or restores the colour and adds one new
     * purchase listener.
     */
    private void refreshPowerButton() {
        powerButton.disableInput();
        // Without this clear, each refresh would add another listener and one tap would open
        // several dialogs.
        powerButton.getActor().getListeners().clear();

        if (getOwner().shouldSkipAds()) {
            powerButton.getActor().setColor(powerButtonColor.r, powerButtonColor.g, powerButtonColor.b, 0.6f);
        } else {
            powerButton.getActor().setColor(powerButtonColor.r, powerButtonColor.g, powerButtonColor.b, powerButtonColor.a);
            powerButton.enableInput();
            powerButton.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameResources.playSound(GameEvent.CLICK_BUTTON);

                    // The price is passed negated: a price of 50 is checked as canAfford(-50), and
                    // addCoins below gets -50 too.
                    if (getOwner().getHost().canAfford(-owner.getConfig().getAdsOffPowerPrice())) {

                        // Coins are spent only in this Runnable, after the player confirms the
                        // yes/no dialog.
                        owner.getHost().getDialogHandler().showDialog(getOwner().getHost().localize("ads_off_for_power"),
                                getOwner().getHost().format("ads_off_for_power_desc",
                                        new Object[]{owner.getConfig().getAdsOffPowerPrice()}),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GameResources.playSound(GameEvent.CLICK_BUTTON);
                                        // When addCoins returns false, the flag, the save and the
                                        // refreshes are all skipped.
                                        if (getOwner().getHost().addCoins(-owner.getConfig().getAdsOffPowerPrice())) {
                                            // The flag is saved immediately, with the second save
                                            // argument true.
                                            GameResources.commonStorage.getSto().setAdsOff(true);
                                            getOwner().getStorage().save(GameResources.commonStorage, true);

                                            // Redraws the balance, the status text and the button,
                                            // which becomes dimmed and inert now that ads are off.
                                            refreshCoinLabel();
                                            refreshStatus();
                                            refreshPowerButton();

                                            getOwner().getHost().getEventSink()
                                                    .logEventWithParams("ads_off_by_power",
                                                            "group",
                                                            "" + GameResources.commonStorage.getSto().getGroupIdAdsOff());

                                            getOwner().getHost().getEventSink()
                                                    .logEventWithParams("ads_turned_off",
                                                            "count",
                                                            "power");

                                        }
                                    }
                                }, null, getOwner().getHost().localize("yes"), getOwner().getHost().localize("no"));

                    } else {
                        // Not enough coins: this variant navigates to the localized
                        // "not_enough_coins" text instead of opening a dialog, and no coins
                        // change.
                        owner.getHost().navigateTo(owner.getHost().localize("not_enough_coins"));
                    }

                }
            });
        }
    }

    private void refreshCoinLabel() {
        // Shows the host's coin balance as plain text.
        powerLabel.setText("" + getOwner().getHost().getCoins());
    }

    private void refreshStatus() {
        // Localized "off" when ads are skipped, otherwise "on".
        adsStatusLabel.setText(getOwner().getHost().localize(getOwner().shouldSkipAds() ? "off" : "on"));
    }


    @Override
    public void cancel() {
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        // Closes this screen through the owner's stage with true, after the click sound.
        owner.getStage().closeScreen(this, true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        // Redraws on becoming visible, since the balance or the ads flag may have changed while
        // another screen was on top.
        if (visible) {
            owner.onFocus();
            refreshCoinLabel();
            refreshStatus();
            refreshPowerButton();
        }
    }

    @Override
    public void render() {
        // The background goes first, so the stage is drawn over it.
        GameScreen.drawBackground(renderer, stage, getExtraWidth());
        super.render();
    }

    @Override
    public void dispose() {
        // Unregisters from the game's listener lists and releases the renderer from the
        // constructor.
        super.dispose();
        owner.removeAdsOffListener(this);
        owner.removeRewardListener(this);

        renderer.dispose();
    }

    @Override
    public void refresh() {
        // Same three refreshes as onResult() and the visibility path.
        refreshCoinLabel();
        refreshStatus();
        refreshPowerButton();
    }

    @Override
    public void onResult(int oldCount) {
        refreshCoinLabel();
        refreshStatus();
        refreshPowerButton();
    }
}
