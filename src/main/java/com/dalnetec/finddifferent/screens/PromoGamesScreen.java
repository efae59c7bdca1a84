/*
 * Lists the reward offers that the host returns; tapping an offer registers a waiting coin reward
 * and opens a store page. The screen also shows the coin balance and a watch-video button. It
 * registers itself with the game as a RewardCallback at construction and removes itself in
 * dispose. onResult, onVisibilityChanged, claimReward and the desktop key handler each rebuild the
 * list and the coin labels. When no offers come back and canShowRate is false, three placeholder
 * rows show the no-connection text.
 */
package com.dalnetec.finddifferent.screens;

import com.dalnetec.finddifferent.GameResources;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.FindDifferentGame;
import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.glutils.ShapeRenderer;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.common.AdConstants;
import com.alvovia.coins.RewardCallback;
import com.alvovia.coins.RewardData;
import com.alvovia.coins.RewardManager;
import com.alvovia.coins.RewardOffer;
import com.alvovia.crypto.ImageNode;
import com.alvovia.crypto.LibraryManager;
import com.alvovia.crypto.MovieClip;
import com.alvovia.crypto.TextNode;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.screens.BaseDialog;
import com.alvovia.template.CacheDirs;
import com.alvovia.texture.TextureApplier;
import com.alvovia.texture.TextureLoader;
import com.alvovia.layout.PanelLayout;

import java.util.List;
import java.util.Map;

public class PromoGamesScreen extends BaseDialog<FindDifferentGame> implements RewardCallback {

    private ShapeRenderer backgroundRenderer;
    private Table promoTable;
    private TextNode powerCountLabel;
    private MovieClip watchVideoButton;
    private TextureLoader imageLoader;


    public PromoGamesScreen(FindDifferentGame game) {
        super("id_promo_games_screen", game, true, true, false);

        panel = LibraryManager.createMovieClip("promolist_screen", getExtraWidth(), getExtraHeight());
        // Registered as soon as the panel exists and removed again in dispose, so reward results
        // stop reaching this screen once it is gone.
        game.addRewardListener(this);

        TextNode watchDesc = panel.findText("power_desc_txt");
        watchDesc.setText(game.getText("power_for_promo_desc_rvideo"));

        powerCountLabel = panel.findText("power_count_txt");

        Vector3 left = GameResources.getInstance().getResolverContext().getPosition("img_scroll_promolist_lu.png");
        Vector3 right = GameResources.getInstance().getResolverContext().getPosition("img_scroll_promolist_rb.png");

        // add back button
        MovieClip backButton = panel.findClip("back_bttn");
        backButton.enableInput();
        backButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                PromoGamesScreen.this.cancel();
            }
        });

        watchVideoButton = panel.findClip("watch_video_bttn");
        watchVideoButton.enableInput();
        watchVideoButton.addChangeListener(new ChangeListener() {
            @Override
            public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                // The first tap ever shows a confirmation whose title is formatted with the video
                // reward: yes calls requestVideo and no does nothing. The flag is saved before the
                // dialog opens, so every later tap goes straight to requestVideo even if that
                // first dialog was declined.
                if (!GameResources.commonStorage.getSto().isWasShowWatchVideoConfirm()) {
                    GameResources.commonStorage.getSto().setWasShowWatchVideoConfirm(true);
                    getOwner().getStorage().save(GameResources.commonStorage, true);
                    getOwner().getHost().getDialogHandler().showDialog(
                        String.format(getOwner().getText("gs_watch_video_dialog_title"), getOwner().getVideoReward()),
                        getOwner().getText("gs_watch_video_dialog_desc"), new Runnable() {
                            @Override
                            public void run() {
                                requestVideo();
                            }
                        }, new Runnable() {
                            @Override
                            public void run() {

                            }
                        },
                        getOwner().getHost().localize("yes"),
                        getOwner().getHost().localize("no")
                    );
                }else{
                    requestVideo();
                }
            }
        });

        promoTable = new Table();
        promoTable.top().left();

        imageLoader = new TextureLoader(getOwner().getHost().getRequestDispatcher(), getOwner().getHost().getPermissionProvider());

        game.onFocus();
        refreshPromoList();

        refreshPowerCount();

        backgroundRenderer = new ShapeRenderer();
        game.getLocale().localizeMovie(panel);

        ScrollPane scrollPane = new ScrollPane(promoTable, GameResources.getInstance().getSkin());
        scrollPane.setFadeScrollBars(true);
        scrollPane.setScrollingDisabled(true, false);
        scrollPane.setBounds(left.x, Math.abs(right.y - panel.getHeight()), right.x - left.x, right.y - left.y);
        ((Group) panel.getActor()).addActor(scrollPane);

        stage.addActor(panel.getActor());
        scrollPane.toBack();

        PanelLayout.apply(panel);

        game.onUnloadAssets();
    }

    /**
     * When canShowRate is true, calls onExit on the owner; otherwise shows the no-connection
     * message through navigateTo.
     */
    private void requestVideo() {
        if (getOwner().canShowRate()) {
            getOwner().onExit();
        }else{
            getOwner().getDialogs().navigateTo(
                    getOwner().getHost().localize("no_internet_connection"));
        }
    }

    /**
     * Clears the table and adds one row per offer, taking the name from getWhere, the description
     * from getIconUrl and the count from getRewardType. The icon is loaded only when the offer has
     * a tracking id, using the data/promo/ prefix, the cache directory and the store URL.
     */
    public void refreshPromoList() {
        promoTable.clearChildren();

        final List<RewardOffer> coinsForApps = getOwner().getHost().getCoinsForApps(true, true, true);

        for (final RewardOffer offer : coinsForApps) {
            final MovieClip promoItem = LibraryManager.createMovieClip("promo_item", 0);
            promoItem.findText("promo_item_name_txt").setText(offer.getWhere());
            promoItem.findText("promo_item_desc_txt").setText(offer.getIconUrl());
            promoItem.findText("count_txt").setText(offer.getRewardType() + "");

            final MovieClip promoIcon = promoItem.findClip("icon");
            if (offer.getTrackingId() != null) {
                try {
                    imageLoader.load("data/promo/", CacheDirs.cacheDir, offer.getTrackingId(), offer.getStoreUrl(),
                            new TextureApplier(((Image) ((ImageNode) promoIcon.getChildAt(0)).getActor()), null));
                } catch (Exception e) {
                    // ignored, the item keeps its default icon
                }
            }

            int padding = com.dalnetec.finddifferent.ScreenMetrics.getInstance().getMargin(false);
            // Only vertical margin is applied, because row() after every item puts each offer on
            // its own row.
            promoTable.add(promoItem.getActor()).pad(padding, 0, padding, 0).center();

            promoItem.enableInput();
            promoItem.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // play sound
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    PromoGamesScreen.this.claimReward(offer);
                }
            });
            promoTable.row();
        }

        // Placeholders appear only when the list is empty and canShowRate is false. An empty list
        // with canShowRate true leaves the table empty.
        if (coinsForApps.isEmpty()) {
            if (!getOwner().canShowRate()){
                addPlaceholderItems(3);
            }
        }
    }

    private void addPlaceholderItems(int itemCount) {
        // Counts down from itemCount to 1, so it adds itemCount rows; 0 or less adds none.
        for (int i = itemCount; i>0; i--) {
            final MovieClip promoItem = LibraryManager.createMovieClip("promo_item", 0);

            promoItem.findText("promo_item_name_txt").setText("");
            promoItem.findText("promo_item_desc_txt").setText(getOwner().getText("no_internet_connection"));
            promoItem.findText("count_txt").setText("");

            int padding = com.dalnetec.finddifferent.ScreenMetrics.getInstance().getMargin(false);
            promoTable.add(promoItem.getActor()).pad(padding, 0, padding, 0).center();

            promoItem.enableInput();
            promoItem.addChangeListener(new ChangeListener() {
                @Override
                public void changed(ChangeListener.ChangeEvent event, Actor actor) {
                    // play sound
                    GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
                    // Tapping a placeholder only shows the no-connection message; no reward is
                    // registered.
                    PromoGamesScreen.this.getOwner().getDialogs().navigateTo(
                            PromoGamesScreen.this.getOwner().getText("no_internet_connection"));
                }
            });
            promoTable.row();
        }
    }

    private void refreshPowerCount() {
        // Reads the coin balance and the video reward fresh from the owner on each call.
        powerCountLabel.setText(""+getOwner().getHost().getCoins());
        watchVideoButton.findText("count_txt").setText(""+getOwner().getVideoReward());
    }

    private void claimReward(final RewardOffer offer) {
        // Registers the offer as a waiting reward, then redraws the list and the coin count before
        // opening its store page.
        owner.getCoinsManager().waitForReward(offer.getAppId(), offer.getRewardType(), offer.getWhere(), AdConstants.PlacementId.COINS_FOR_APPS_LIST.getValue(), RewardManager.RewardType.COINS);

        owner.onFocus();
        refreshPromoList();
        refreshPowerCount();

        owner.getIdentity().openStore(offer.getDisplayTitle());
    }

    @Override
    public void cancel() {
        // play sound
        GameResources.playSound(GameConfig.GameEvent.CLICK_BUTTON);
        owner.getStage().closeScreen(this, true);
    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            // Rebuilding each time the screen becomes visible lets rewards granted while it was
            // hidden show up in the list and the coin count.
            owner.onFocus();
            refreshPromoList();
            refreshPowerCount();
        }
    }

    @Override
    public void render() {
        GameScreen.drawBackground(backgroundRenderer, stage, getExtraWidth());
        super.render();
    }

    @Override
    public void dispose() {
        super.dispose();

        owner.removeRewardListener(this);
        // Releases the renderer created in the constructor.
        backgroundRenderer.dispose();
    }

    @Override
    public boolean onKeyTyped(int keycode) {
        // Returns false on other platforms so the key is not consumed. On desktop, every key is
        // logged and reported as handled.
        if (Gdx.app.getType() != Application.ApplicationType.Desktop)
            return false;

        // desktop only: key 105 completes the first waiting reward
        if (keycode == 105) {
            Map<String,RewardData.RewardAppData> map = owner.getCoinsManager().getRewardData().getWaiting();
            if (!map.isEmpty()) {
                // Sends the first key of the waiting map's key set, so which reward is completed
                // depends on that map's iteration order.
                owner.getDialogManager().send(map.keySet().iterator().next());
                owner.onFocus();
                refreshPromoList();
                refreshPowerCount();
            }
        }

        LogDispatcher.getInstance().logInfo("keyTypedImpl keycode:" + keycode);
        return true;
    }

    @Override
    public void onResult(int coins) {
        refreshPromoList();
        refreshPowerCount();
    }
}
