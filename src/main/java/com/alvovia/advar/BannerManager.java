package com.alvovia.advar;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.alvovia.advar.core.AdDataProvider;
import com.alvovia.advar.core.AdManagerListener;
import com.alvovia.advar.core.AdRewardCallback;
import com.alvovia.advar.core.AdStateListener;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoBannerPart;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.coins.RewardManager.RewardType;
import com.alvovia.core.Identity;
import com.alvovia.locale.LocaleManager;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.CacheDirs;
import com.alvovia.texture.CompletionCallback;
import com.alvovia.texture.TextureApplier;
import com.alvovia.texture.TextureLoader;
import com.alvovia.crypto.MovieClip;

import java.util.HashSet;
import java.util.Set;

/**
 * This class shows and hides self-promo banners
 */
public class BannerManager implements AdManagerListener, AdStateListener, LocaleAware {

	/**
	 * The ad data provider
	 */
    private AdDataProvider adManager;
    
    /**
     * The view
     */
    private MovieClip view;
    
    /**
     * The reward button
     */
    private MovieClip rewardButton;
    
    /**
     * The banner image
     */
    private Image bannerImage;

    /**
     * Placement for banners
     */
    private PlacementId bannerPlacement;

    /**
     * Placement for rewards
     */
    private PlacementId rewardPlacement;

    /**
     * config
     */
    private AppInfoProvider config;

    /**
     * If {@code true}, the store page is also opened when the reward request returns status 4.
     */
    private boolean useStoreFallback;
    
    /**
     * Coin source
     */
    private RewardType coinsSource;

    /**
     * The storeManager
     */
    private Identity storeManager;

    /**
     * error listener
     */
    private AdRewardCallback errorListener;

    /**
     * If this field is marked as {@code true} the banner manager no more accepts modifications.
     */
    private boolean destroyed;

    ResizeMode resizeMode;
    private String resourceType;
    private TextureLoader loader;
    private LocaleManager locale;

    /**
	 * Construct a new instance
	 * @param adManager The ad data provider
	 * @param bp banner placement
	 * @param rp reward placement
	 * @param cs reward source
	 * @param storeManager The storeManager
	 * @param resourceType resource type for loaded images
	 * @param config config
	 * @param useStoreFallback store fallback flag
	 * @param errorListener error listener
	 * @param resizeMode ad resize mode
	 */
    public BannerManager(AdDataProvider adManager,
    		PlacementId bp, 
    		PlacementId rp, 
    		RewardType cs,
    		Identity storeManager,
    		String resourceType, 
    		AppInfoProvider config, boolean useStoreFallback, 
    		AdRewardCallback errorListener,
    		ResizeMode resizeMode) {
		super();
		this.adManager = adManager;
		this.config = config;
        this.useStoreFallback = useStoreFallback;
		this.errorListener = errorListener;
		this.resizeMode = resizeMode;
		this.bannerPlacement = bp;
		this.rewardPlacement = rp;
		this.coinsSource = cs;
		this.storeManager = storeManager;
		this.resourceType = resourceType;
		this.destroyed = false;
		// adManager must be non-null, because the loader is built from its request dispatcher
		// and permission provider.
		this.loader = new TextureLoader(adManager.getRequestDispatcher(), adManager.getPermissionProvider());
	}

    @Override
    public void setLocale(LocaleManager manager) {
        this.locale = manager;
    }

    /**
	 * Initialize the banner manager
	 * @param view the movieClip that represents the banner 
	 */
	public void attachView(MovieClip view) {
		this.view = view;
		this.rewardButton = view.findClip("promo_reward");
		if (rewardButton != null) {
			rewardButton.setVisible(false);
		}
		// The banner node is required: the actor of its first child is cast to Image, so any other
		// actor type throws ClassCastException here.
		bannerImage = (Image) view.findClip("promo_banner_view")
				.getChildAt(0)
				.getActor();
		
		// The view starts hidden and is shown only by showSelfPromo or by a completed texture
		// load.
		view.setVisible(false);
	}
	
    /**
     * Check if this self promo banner manager has banner nodes
     */
    private boolean hasBanner() {
    	return bannerImage != null;
    }
    
    /**
     * Verify if all conditions are ok to show the banner
     * @return true or false
     */
	private boolean canShowBanner() {
		return !destroyed && hasBanner();
	}
	
    @Override
	public void setAdTypeEnabled(final AdNetwork adNetwork, boolean useRedirect) {
		// With useRedirect the banner work is posted to the libGDX render thread, so the caller's
		// thread need not be the render thread; otherwise it runs right away on the current
		// thread.
		if (useRedirect) {
	        Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() { showBannerNow(adNetwork); }
	        });    		
		} else {
			showBannerNow(adNetwork);
		}
	}

	private void showBannerNow(AdNetwork adNetwork) {
		if (canShowBanner()) {
			// adNetworks stays null when no network is given; otherwise it holds exactly that one
			// network.
			Set<AdNetwork> adNetworks = null;
	    	if (adNetwork != null) {
	    		adNetworks = new HashSet<AdNetwork>();
	    		adNetworks.add(adNetwork);
	    	}
	    	
			// Any exception, including a failed cast to the self-promo part, is logged and dropped
			// so that it never reaches the caller.
			try {
				AdPart bannerAdData = adManager.selectAd(
						bannerPlacement,
						adNetworks, 
						resizeMode,
						false, 
						1.0F, 1.0F, 
						null, null);

				switch (bannerAdData.getAdType()) {
				// SITE ads are accepted, but this manager shows nothing for them.
				case SITE:
					break;
				case SELF_GAME:
					showSelfPromo((AdSelfPromoBannerPart)bannerAdData);
					break;
				default:
					LogDispatcher.getInstance().logWarning("BannerManagerGdx unsupported banner type bannerAdData:" + bannerAdData);
					break;
				}				
			} catch (Exception e) {
				LogDispatcher.getInstance().logError("BannerManagerGdx cannot manageBannerAd e:" + e, e);
			}
		}
	}
    
    /**
     * Show the promo for this context
     * @param promo the promo data
     */
    public void showSelfPromo(final AdSelfPromoBannerPart promo) {
    	if (canShowBanner()) {
    		try {
        		
    			serveSelfPromoBanner(promo);
    			
                view.stop();
                view.getActor().getListeners().clear();
                // The view is made visible before the banner texture has finished loading; the
                // load callback only shows it again.
                view.setVisible(true);
                view.play();
                
                // The listener captures this promo, so a tap always grants the reward and opens
                // the store page for the promo shown here.
                view.addChangeListener(new ChangeListener() {
                	@Override
                	public void changed(ChangeListener.ChangeEvent event, Actor actor) {                		
        				// A status of 0 opens the store page. Status 4 opens it only when
        				// useStoreFallback is set. Any other status goes to errorListener if one
        				// is set, and is otherwise ignored.
        				int resultStatus = adManager.getCoinWallet()
        						.waitForReward(promo.getPackageId(), promo.getReward(), null, rewardPlacement.getValue(), coinsSource);
        				
        				if (resultStatus == 0) {
        					storeManager.openStore(promo.getStoreId());	
        				} else {
        					// status 4 opens the store page only with the store fallback
        					if (resultStatus == 4 && useStoreFallback) {
        						storeManager.openStore(promo.getStoreId());        						
        					} else if (errorListener != null) {
        						errorListener.onReward(resultStatus, bannerPlacement);
        					}
        				}                				
                	}
                });                
        		
			} catch (Exception e) {
				LogDispatcher.getInstance().logError("BannerManagerGdx: cannot load self promo e:" + e, e);	
			}    		
    	}
    }
    
    public void serveSelfPromoBanner(AdSelfPromoBannerPart promo) {
    	if (promo != null) {
    		String resId = null;
        	// When the config asks for PC banners getPortPc is preferred, with getPort as a fallback
        	// that logs a warning; otherwise the order is reversed. When both are null, resId stays
        	// null and nothing is loaded.
        	if (adManager.getVarData().usePcBanners()) {
        		if (promo.getPortPc() != null) {
        			resId = locale.getPromoText(promo.getPortPc());
        		} else if (promo.getPort() != null) {
        			resId = locale.getPromoText(promo.getPort());

        			LogDispatcher.getInstance().logWarning("BannerManagerGdx: while serveSelfPromoBanner cannot find PC banner -> get resourceId from non PC banner resourceId:" + resId);
        		}
    		} else {
    			if (promo.getPort() != null) {
    				resId = locale.getPromoText(promo.getPort());
    			} else if (promo.getPortPc() != null) {
        			resId = locale.getPromoText(promo.getPortPc());
        			
        			LogDispatcher.getInstance().logWarning("BannerManagerGdx: while serveSelfPromoBanner cannot find non PC banner -> get resourceId from PC banner resourceId:" + resId);
    			}
    		}
    		
    		if (resId != null) {
    			// For a server URL "promo" and resId "b1", the path is "resource/promo?resId=b1";
    			// UrlBuilder then combines it with the ad server URL.
    			String path = "resource/" + adManager.getServerUrl() + "?resId=" + resId;
    			String url = UrlBuilder.buildUrl(config.getAdServerUrl(), path, adManager.getServerSelector(), null);
    			
        		loader.load(resourceType, 
        				CacheDirs.cacheDir, 
        				resId, 
        				url, 
        				new TextureApplier(bannerImage, new CompletionCallback() {
							@Override
							public void onComplete() {
								// The texture loads asynchronously, so the manager may have been
								// destroyed by the time this runs; the check is repeated here for
								// that reason.
								if (canShowBanner()) {						
									view.setVisible(true);
								}
							}
        				}));        			
    		}    		
    	}
    }
    
	@Override
	public void setAllEnabled(boolean enabled) {
		// This stops and hides the view. It becomes visible again only through showSelfPromo or a
		// completed texture load.
		if (hasBanner()) {
			view.stop();
		    view.getActor().getListeners().clear();
		    view.setVisible(false);
		}
	}

    /**
     * Marks the banner manager as destroyed and drops its view references.
     */
	public void destroy() {
		// Setting the flag makes every later canShowBanner check fail, including runnables already
		// posted and texture loads still running. Dropping bannerImage also makes hasBanner false.
		destroyed = true;
		
		view = null;
		bannerImage = null;
	}

    @Override
    public void onManagerChanged(AdDataProvider adManager) {
        if (this.adManager == adManager) {

        }
    }
}
