package com.alvovia.advar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Texture;
import com.alvovia.advar.core.AdDataProvider;
import com.alvovia.advar.core.AdManagerListener;
import com.alvovia.advar.core.AdPartLoader;
import com.alvovia.advar.core.AdRewardCallback;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.coins.RewardManager.RewardType;
import com.alvovia.core.Identity;
import com.alvovia.locale.LocaleManager;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.CacheDirs;
import com.alvovia.texture.TextureListener;
import com.alvovia.texture.TextureLoader;

import java.util.Map;

/**
 * This class shows prepared SELF_GAME promo ad as dialog
 */
public class DialogManager implements AdManagerListener, AdPartLoader, LocaleAware, AdsHandler {

    /**
     * Ad placement id
     */
    PlacementId placement;

    /**
     * Ad (reward) manager
     */
    AdDataProvider adManager;

    /**
     * Coins source
     */
    RewardType coinsSource;

    /**
     * The storeManager
     */
    private Identity storeManager;

    /**
     * Use the dialogListener to fill a prepared promo
     */
    private DialogCallback listener;

    /**
     * Set when the manager is released
     */
    private boolean dismissed;

    /**
     * ad resize mode
     */
    ResizeMode resizeMode;

    /**
     * config
     */
    protected AppInfoProvider config;

    /**
     * store fallback flag
     */
    boolean storeFallback;

    /**
     * error listener
     */
    AdRewardCallback errorListener;

    /**
     * Resource type for loaded images
     */
    private String resourceType;

    /**
     * Storage for pending promo data: the texts shown in the dialog and the data needed for the reward.
     *
     * <b>packageId</b> the packageId is used to fetch coins as reward
     * <b>storeId</b> the storeId is passed to the store manager on user confirmation
     * <b>name</b> the localized name of target app. Can be empty.
     * <b>title</b> title for dialog. With a reward it may be formatted with the reward value.
     * <b>body</b> body for dialog. With a reward it may be formatted with the reward value.
     * <b>reward</b> the reward value
     * <b>currency</b> reward currency
     */
    private static class PendingPromo {
        String packageId;
        String storeId;
        String name;
        String title;
        String body;
        int reward;
        RewardType currency;
    }

    /**
     * Loads promo icons
     */
    private TextureLoader loader;

    /**
     * PendingPromo data object
     */
    PendingPromo pendingPromo;

    /**
     * Run after the store page is opened for the promo
     */
    Runnable onConfirm;

    /**
     * Run when the dialog is dismissed
     */
    Runnable onClose;

    private LocaleManager locale;

    /**
     * Create a new dialog / popup for campaign
     *
     * @param placement   the place in app (after level complete, after level start etc.)
     * @param adClient    ads management service
     * @param cs          reward source
     * @param storeIdentity to track store state
     * @param rt          resource type for loaded images
     * @param listener    displays the dialog data
     * @param config      config
     * @param fallback    store fallback flag
     * @param errorListener error listener
     * @param resizeMode  ad resize mode
     */
    public DialogManager(PlacementId placement,
                         AdDataProvider adClient,
                         RewardType cs,
                         Identity storeIdentity,
                         String rt,
                         DialogCallback listener,
                         AppInfoProvider config, boolean fallback,
                         AdRewardCallback errorListener,
                         ResizeMode resizeMode) {
        super();
        this.placement = placement;
        this.adManager = adClient;
        this.coinsSource = cs;
        this.storeManager = storeIdentity;
        this.listener = listener;
        this.resizeMode = resizeMode;
        this.config = config;
        this.storeFallback = fallback;
        this.errorListener = errorListener;
        this.resourceType = rt;
        this.dismissed = false;
        this.loader = new TextureLoader(adClient.getRequestDispatcher(), adClient.getPermissionProvider());
        // A single PendingPromo is reused, and every fillPromo overwrites all of its fields.
        this.pendingPromo = new PendingPromo();
    }

    @Override
    public void setLocale(LocaleManager manager) {
        this.locale = manager;
    }

    @Override
    public void release() {
        this.dismissed = true;
    }

    @Override
    public AdPart tryShow(boolean useRedirect, Runnable onOk, Runnable onCancel) {
        // selectAd must return a non-null part, because its type is read right away.
        final AdPart part = adManager.selectAd(placement, null, resizeMode,
                false, 1.0F, 1.0F, null, null);

        // Both handlers are replaced on every call, even when the part is not a self promo, so
        // that applyReward and cancel use the runnables from the latest tryShow.
        onConfirm = onOk;
        onClose = onCancel;
        switch (part.getAdType()) {
            case SELF_GAME:
                if (part instanceof AdSelfPromoDialogPart) {
                    // With redirect, the fill is posted to the render thread, so the part is
                    // returned before the dialog data is ready.
                    if (useRedirect) {
                        Gdx.app.postRunnable(new Runnable() {
                            @Override
                            public void run() {
                                // Throwable is caught so that a failure while filling is logged
                                // instead of escaping the posted runnable.
                                try {
                                    if (!dismissed) fillPromo((AdSelfPromoDialogPart)part);
                                } catch (Throwable t) {
                                    LogDispatcher.getInstance().logError("DialogManagerGdx tryToInstallEndPackPromo t:" + t, t);
                                }
                            }
                        });
                    } else {
                        try {
                            fillPromo((AdSelfPromoDialogPart)part);
                        } catch (Throwable t) {
                            LogDispatcher.getInstance().logError("DialogManagerGdx tryToInstallEndPackPromo t:" + t, t);
                        }
                    }
                } else {
                    LogDispatcher.getInstance().logWarning("DialogManagerGdx in tryToInstallEndPackPromo bad adData class:" + part.getClass());
                }
                break;
            // Ad types other than SELF_GAME are returned to the caller unhandled.
            default:
                break;
        }

        return part;
    }

    /**
     * Reward a user for the pending promo and open its store page.
     *
     * @return true if the store page was opened
     */
    @Override
    public boolean applyReward() {
        // The pending fields come from the last fillPromo. The name serves as the label, and the
        // title is used when the name is null.
        int resultStatus = adManager.getCoinWallet().waitForReward(pendingPromo.packageId, pendingPromo.reward,
                pendingPromo.name != null ? pendingPromo.name : pendingPromo.title,
                placement.getValue(), pendingPromo.currency);

        // A status of 0 opens the store page, runs onConfirm and returns true. Status 4 with
        // storeFallback does the same. Any other status reports to errorListener if one is set and
        // returns false.
        if (resultStatus == 0) {
            storeManager.openStore(pendingPromo.storeId);

            if (onConfirm != null) {
                onConfirm.run();
            }
        } else if (resultStatus == 4 && storeFallback) {
            // status 4 opens the store page only with the store fallback
            storeManager.openStore(pendingPromo.storeId);

            if (onConfirm != null) {
                onConfirm.run();
            }

            return true;
        } else if (errorListener != null) {
            errorListener.onReward(resultStatus, placement);
        }

        // This is reached only when the status is not 4 with fallback, so it returns false for
        // every status except 0.
        return resultStatus == 0;
    }

    /**
     * Fire dismiss event
     */
    @Override
    public void cancel() {
        if (onClose != null) {
            onClose.run();
        }
    }

    /**
     * Fill data for dialog like name/reward etc.
     *
     * @param promo the prepared ad
     */
    private void fillPromo(AdSelfPromoDialogPart promo) {
        // A promo without a packageId is skipped entirely: the listener is not called and the
        // previous pending data is kept.
        final String packageId = promo.getPackageId();

        // if there is no appId skip it
        if (packageId != null) {
            int rewardValue = promo.getReward();
            // A reward is offered only when the value is positive, rewards are enabled and the
            // package was not rewarded yet; in every other case the no-reward texts are used.
            boolean hasReward = rewardValue > 0 && adManager.isRewardedEnabled() && adManager.getCoinWallet().isNotRewarded(packageId);

            // store pending values
            pendingPromo.packageId = packageId;
            pendingPromo.storeId = promo.getStoreId();
            pendingPromo.name = getPromoText(promo.getNameLoc());

            if (hasReward) {
                pendingPromo.reward = rewardValue;
                pendingPromo.currency = coinsSource;
                pendingPromo.title = getPromoText(promo.getTitleLoc());
                // try to format title string with pendingReward (title may not contain format args)
                try {
                    // For a title "Get %d coins" and a reward of 50, the result is "Get 50 coins".
                    // A title without format specifiers is returned unchanged, and a specifier
                    // that does not match an int throws and is caught below.
                    pendingPromo.title = String.format(pendingPromo.title, rewardValue);
                } catch (Exception e) {
                    // a title that cannot be formatted is kept as is
                }
                pendingPromo.body = getPromoText(promo.getBodyLoc());
                // try to format body string with pendingReward (body may not contain format args)
                try {
                    pendingPromo.body = String.format(pendingPromo.body, rewardValue);
                } catch (Exception e) {
                    // a body that cannot be formatted is kept as is
                }
            } else {
                // Without a reward, waitForReward later receives 0 with RewardType.NOTHING.
                pendingPromo.reward = 0;
                pendingPromo.currency = RewardType.NOTHING;

                pendingPromo.title = getPromoText(promo.getTitleNR());
                pendingPromo.body = getPromoText(promo.getBodyNR());
            }

            // The texts are delivered first; the icon, if there is one, arrives later through
            // onImageLoaded.
            listener.onPromoReady(pendingPromo.title, pendingPromo.body, pendingPromo.reward, this);

            // load the promo icon and pass it to the listener
            String iconResourceId = getPromoText(promo.getIcon());

            // With no icon id, onImageLoaded is never called for this promo.
            if (iconResourceId != null) {
                String path = "resource/" + adManager.getServerUrl()
                        + "?resId=" + iconResourceId;

                String url = UrlBuilder.buildUrl(config.getAdServerUrl(), path, adManager.getServerSelector(), null);

                loader.load(resourceType,
                        CacheDirs.cacheDir,
                        iconResourceId, url,
                        new TextureListener() {
                            @Override
                            public void onTextureLoaded(Texture texture) {
                                if (!dismissed) listener.onImageLoaded(texture);
                                else if (texture != null) texture.dispose();
                            }
                        });
            }
        }
    }

    /**
     * @return the text for the promo locale, or null when the part has no such texts
     */
    private String getPromoText(Map<String, String> textsByLocale) {
        return textsByLocale != null ? locale.getPromoText(textsByLocale) : null;
    }

    @Override
    public void onManagerChanged(AdDataProvider adManager) {
        if (this.adManager == adManager) {

        }
    }



}
