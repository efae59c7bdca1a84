/*
 * Dialog where the player turns ads off, either by paying a configured coin price or by installing
 * apps from a scrolling promo list. The constructor builds the panel, the promo table and its icon
 * loader, fills every label, then places the list in a scroll pane between two marker positions.
 * Five refresh methods redraw the screen from the owner's current state. They rerun after a
 * purchase, a promo click, a desktop test key, refresh(), onResult() and each time the screen
 * becomes visible, because coins, offers and the ads flag can change elsewhere. Whether ads are
 * off is read only through shouldSkipAds().
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.GameConfig.GameEvent;
import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.dalnetec.finddifferent.ScreenMetrics;
import com.dalnetec.finddifferent.ads.Refreshable;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.coins.RewardCallback;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager;
import com.alvovia.coins.RewardOffer;
import com.alvovia.common.AdConstants;
import com.alvovia.screens.BaseDialog;
import com.alvovia.crypto.ImageNode;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.layout.PanelLayout;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.CacheDirs;
import com.alvovia.texture.TextureApplier;
import com.alvovia.texture.TextureLoader;

import java.util.List;
import java.util.Map;

/**
 * Registers itself with the game as a refreshable and as a reward listener in the constructor, so
 * outside changes reach refresh() and onResult().
 */
public class AdsOffAppsScreen extends BaseDialog<FindDifferentGame> implements Refreshable, RewardCallback {
    private MovieClip powerButton;
    private Color powerButtonColor;
    private TextNode powerLabel;
    private TextNode adsStatusLabel;
    private TextNode installedCountLabel;

    private Table promoTable;
    private ShapeRenderer renderer;
    private TextureLoader promoImageLoader;

    public AdsOffAppsScreen(final FindDifferentGame game) {
        super("id_adsoff_screen", game, true, true, false);
        // The panel must exist before any findClip or findText call below; the extra width and
        // height are passed through to the clip.
        panel = LibraryManager.createMovieClip("adsoff_screen", getExtraWidth(), getExtraHeight());

        game.addRefreshable(this);
        game.addRewardListener(this);

        // ===================== Power Bttn ==============================================
        this.powerButton = panel.findClip("ads_off_per_power_bttn");
        // The price on the button comes from config and is set only here; refreshPowerButton
        // changes colour and listeners but not this text.
        this.powerButton.findText("power_count_txt").setText("" + game.getConfig().getAdsOffPowerPrice());
        // Copy of the button's starting colour, kept so refreshPowerButton can restore full alpha
        // after dimming it to 0.6.
        this.powerButtonColor = new Color(powerButton.getActor().getColor());


        this.powerLabel = panel.findClip("power_container").findText("mm_power_txt");
        this.adsStatusLabel = panel.findText("ads_status_txt");
        this.installedCountLabel = panel.findText("installed_count_txt");
        

        panel.findText("ads_desc_txt").setText(game.getHost().localize("ads_off_desc"));

        panel.findText("installed_desc_txt").setText(game.getHost().localize("ads_off_apps_installed"));

        // Coords.
        Vector3 topLeft = GameResources.getInstance().getResolverContext().getPosition("img_scroll_adsoff_lu.png");
        // These two marker positions give the scroll area's top-left and bottom-right corners,
        // used for the pane bounds further down.
        Vector3 bottomRight = GameResources.getInstance().getResolverContext().getPosition("img_scroll_adsoff_rb.png");


        final MovieClip backButton = panel.findClip("back_bttn");
        backButton.enableInput();
        backButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeEvent event, Actor actor) {
                // The back button and the platform cancel path share cancel(), so both play the
                // click and close the screen the same way.
                cancel();
            }
        });

        promoTable = new Table();
        // Rows are anchored top-left, so a short list starts at the top of the scroll area rather
        // than centred.
        promoTable.top().left();

        // Created before refreshPromoList() runs below, since filling the list loads icons through
        // it.
        promoImageLoader = new TextureLoader(getOwner().getHost().getRequestDispatcher(), getOwner().getHost().getPermissionProvider());

        game.onFocus();

        // The first fill of every label and the list. refreshPromoList needs promoTable and
        // promoImageLoader, so it must come after both are created.
        refreshPromoList();
        refreshPowerButton();
        refreshInstalledCount();
        refreshCoinLabel();
        refreshStatus();

        // Used by render() to draw the background each frame and released in dispose().
        renderer = new ShapeRenderer();

        game.getLocale().localizeMovie(panel);
        PanelLayout.apply(panel);

        ScrollPane adsPane = new ScrollPane(promoTable, GameResources.getInstance().getSkin());
        adsPane.setFadeScrollBars(true);
        // Only vertical scrolling is allowed: x is disabled, y is enabled.
        adsPane.setScrollingDisabled(true, false);
        // The y of the bottom marker is measured against the panel height. Example: topLeft (20,
        // 100), bottomRight (300, 500) and panel height 800 give x 20, y 300, width 280 and height
        // 400.
        adsPane.setBounds(topLeft.x, Math.abs(bottomRight.y - panel.getHeight()), bottomRight.x - topLeft.x, bottomRight.y-topLeft.y);

        ((Group) panel.getActor()).addActor(adsPane);

        stage.addActor(panel.getActor());

        // Moved to the first child of the panel group, so it is drawn under the panel's other art.
        adsPane.toBack();

        game.onUnloadAssets();
    }

    /**
     * Rebuilds the button on every call. It disables input and drops all listeners first, then
     * either dims it to alpha 0.6 and leaves it inert when ads are already off, or restores the
     * saved colour and attaches a fresh purchase listener.
     */
    private void refreshPowerButton() {
        powerButton.disableInput();
        // Clearing keeps repeated refreshes from stacking listeners; otherwise one tap would open
        // several confirmation dialogs.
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

                    // The price is passed negated, so a price of 50 asks canAfford(-50); addCoins
                    // below gets the same negative amount.
                    if (getOwner().getHost().canAfford(-owner.getConfig().getAdsOffPowerPrice())) {

                        // The purchase itself runs only in this Runnable, after the player
                        // confirms in the yes/no dialog.
                        owner.getHost().getDialogHandler().showDialog(getOwner().getHost().localize("ads_off_for_power"),
                                getOwner().getHost().format("ads_off_for_power_desc",
                                        new Object[]{owner.getConfig().getAdsOffPowerPrice()}),
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        GameResources.playSound(GameEvent.CLICK_BUTTON);
                                        // If addCoins returns false, nothing below runs: the ads
                                        // flag stays as it was and no label is refreshed.
                                        if (getOwner().getHost().addCoins(-owner.getConfig().getAdsOffPowerPrice())) {
                                            // The flag is saved right away, so the purchase is
                                            // kept even if the screen closes next.
                                            GameResources.commonStorage.getSto().setAdsOff(true);
                                            getOwner().getStorage().save(GameResources.commonStorage, true);

                                            // All five refreshes run because the balance, the
                                            // status, the installed count and the list all depend
                                            // on the new flag, and the button becomes dimmed and
                                            // inert.
                                            refreshPromoList();
                                            refreshCoinLabel();
                                            refreshStatus();
                                            refreshInstalledCount();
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
                        // Not enough coins: only an informational dialog with an OK button is
                        // shown, and no coins change.
                        owner.getHost().getDialogHandler().showSimpleDialog(getOwner().getHost().localize("no_power"),
                                        getOwner().getHost().localize("no_power_how_to_earn_desc"), null,
                                getOwner().getHost().localize("ok"));
                    }

                }
            });
        }
    }

    /**
     * Shows "installed / required" for the player's group. Example: with 5 required, 7 installed
     * shows 5 / 5; with 2 installed and ads already off it also shows 5 / 5.
     */
    private void refreshInstalledCount() {
        int promoCount = getOwner().getAdsOffInstallsForGroup();
        int installedCount = getOwner().getInstalledCount();

        installedCount = Math.min(installedCount, promoCount);

        if (getOwner().shouldSkipAds()) {
            installedCount = promoCount;
        }

        this.installedCountLabel.setText(installedCount + " / " + promoCount);
    }

    private void refreshCoinLabel() {
        // Shows the host's current coin balance as plain text.
        powerLabel.setText("" + getOwner().getHost().getCoins());
    }

    private void refreshStatus() {
        // Localized "off" when ads are skipped, otherwise "on".
        adsStatusLabel.setText(getOwner().getHost().localize(getOwner().shouldSkipAds() ? "off" : "on"));
    }

    /**
     * Rebuilds the list from the host's current offers, one clickable promo_item clip per row.
     * When there are no offers and canShowRate() is false, three placeholder rows are added
     * instead.
     */
    public void refreshPromoList() {
        // Clearing first keeps repeated refreshes from appending duplicate rows.
        promoTable.clearChildren();

        List<RewardOffer> offers = getOwner().getHost().getCoinsForApps(true, true, true);

        for (final RewardOffer offer : offers) {
            final MovieClip promoItem = LibraryManager.createMovieClip("promo_item", 0);
            promoItem.findText("promo_item_name_txt").setText(offer.getWhere());
            promoItem.findText("promo_item_desc_txt").setText(offer.getIconUrl());
            promoItem.findText("count_txt").setText("" + offer.getRewardType());

            MovieClip icon = promoItem.findClip("icon");

            // Only offers with a tracking id request an icon. The child at index 0 of the icon
            // clip must be an ImageNode wrapping an Image. Any exception from the cast or the load
            // is swallowed, so that row simply keeps its default art and the loop goes on.
            if (offer.getTrackingId() != null) {
                try {
                    promoImageLoader.load("data/promo/", CacheDirs.cacheDir,
                            offer.getTrackingId(), offer.getStoreUrl(),
                            new TextureApplier((Image) ((ImageNode) icon.getChildAt(0)).getActor(), null));
                } catch (Exception ignored) {
                }
            }

            // Vertical margin only: the same margin above and below each row and none at the
            // sides.
            int margin = ScreenMetrics.getInstance().getMargin(false);
            promoTable.add(promoItem.getActor()).pad(margin, 0f, margin, 0f).center();

            promoItem.enableInput();
            // The final loop variable is captured per iteration, so each row's click acts on its
            // own offer.
            promoItem.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameResources.playSound(GameEvent.CLICK_BUTTON);
                    onPromoClicked(offer);
                }
            });

            // Ends the row so every item stacks vertically in a single column.
            promoTable.row();
        }

        // Placeholders need both conditions. With any offers, or with canShowRate() true, no
        // placeholder rows are added.
        if (offers.isEmpty() && !getOwner().canShowRate()) {
            addNoInternetItems(3);
        }
    }


    // Mocks:
    private void addNoInternetItems(int capacity) {
        for (int i = 0; i < capacity; i++) {
            final MovieClip promoItem = LibraryManager.createMovieClip("promo_item", 0);
            promoItem.findText("promo_item_name_txt").setText("");
            promoItem.findText("promo_item_desc_txt").setText(getOwner().getText("no_internet_connection"));
            promoItem.findText("count_txt").setText("");

            int margin = ScreenMetrics.getInstance().getMargin(false);
            promoTable.add(promoItem.getActor()).pad(margin, 0f, margin, 0f).center();
            promoItem.enableInput();
            promoItem.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeEvent event, Actor actor) {
                    GameResources.playSound(GameEvent.CLICK_BUTTON);
                    getOwner().getDialogs().navigateTo(getOwner().getText("no_internet_connection"));
                }
            });

            promoTable.row();
        }
    }

    /**
     * Registers a pending ADS_OFF reward for the offer's app under the ads-off list placement,
     * refreshes the whole screen, and only then opens the store with the offer's display title.
     */
    private void onPromoClicked(RewardOffer offer) {
        owner.getCoinsManager()
                .waitForReward(offer.getAppId(), offer.getRewardType(), offer.getWhere(),
                        AdConstants.PlacementId.ADS_OFF_APPS_LIST.getValue(),
                        RewardManager.RewardType.ADS_OFF);

        owner.onFocus();

        refreshPromoList();

        refreshCoinLabel();
        refreshStatus();
        refreshInstalledCount();
        refreshPowerButton();

        owner.getIdentity().openStore(offer.getDisplayTitle());
    }


    @Override
    public void cancel() {
        GameResources.playSound(GameEvent.CLICK_BUTTON);
        // Closes this screen through the owner's stage, passing true.
        owner.getStage().closeScreen(this, true);
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // On becoming visible again the whole screen is redrawn, since coins or rewards may have
        // changed while another screen was on top.
        super.onVisibilityChanged(visible);
        if (visible) {
            owner.onFocus();
            refreshPromoList();
            refreshCoinLabel();
            refreshStatus();
            refreshInstalledCount();
            refreshPowerButton();
        }
    }

    @Override
    public void render() {
        // The background is drawn before the stage, so the panel is drawn over it.
        GameScreen.drawBackground(renderer, stage, getExtraWidth());
        super.render();
    }

    @Override
    public void dispose() {
        // Unregisters from the game's listener lists and releases the renderer created in the
        // constructor.
        super.dispose();
        owner.removeAdsOffListener(this);
        owner.removeRewardListener(this);

        renderer.dispose();
    }

    @Override
    public boolean onKeyTyped(int keycode) {
        // Returns false on every non-desktop platform. On desktop it returns true for every key,
        // with or without a waiting reward.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop) {
            return false;
        }

        // 'i' on desktop: handle the first waiting reward.
        if (keycode == 105) {
            // Waiting rewards are keyed by placement; the first key in the map's iteration order
            // is the one sent.
            Map<String, RewardData.RewardAppData> awards = owner.getCoinsManager().getRewardData().getWaiting();
            if (!awards.isEmpty()) {
                String where = awards.keySet().iterator().next();

                // Hands the waiting reward's key to the dialog manager, then refreshes the screen
                // the same way a promo click does.
                owner.getDialogManager().send(where);

                owner.onFocus();

                refreshPromoList();

                refreshCoinLabel();
                refreshStatus();
                refreshInstalledCount();
                refreshPowerButton();
            }
        }

        LogDispatcher.getInstance().logDebug("keyTypedImpl keycode:" + keycode);
        return true;
    }

    @Override
    public void refresh() {
        refreshPromoList();
        refreshCoinLabel();
        refreshStatus();
        refreshInstalledCount();
        refreshPowerButton();
    }

    @Override
    public void onResult(int oldCount) {
        refreshPromoList();
        refreshCoinLabel();
        refreshStatus();
        refreshInstalledCount();
        refreshPowerButton();
    }
}
