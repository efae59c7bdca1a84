/*
 * Adds to the base application what a promoting game needs: starting an update checker, recording
 * level pack downloads in prefs, caching a set of installed app names, and building the list of
 * apps offered for coins from the ad configuration. Each download is tracked by three prefs
 * entries that link a download id, its level pack id and a file name in the download folder; they
 * are written together and removed together. The installed-apps set is rebuilt lazily under
 * installedAppsLock after resetInstalledAppsCache marks it stale. The installed, skipped and
 * blocked checks all read it.
 */
package com.alvovia.template;

import com.badlogic.gdx.files.FileHandle;
import com.google.gson.Gson;
import com.alvovia.advar.core.AdDataProvider;
import com.alvovia.coins.RewardOffer;
import com.alvovia.common.AdConstants;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.common.ads.storage.v2.AdSelfPromoDialogPart;
import com.alvovia.common.ads.storage.v2.AdSelfPromoListPart;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.request.ServerSource;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.common.update.UpdateSystem;
import com.alvovia.core.Languages.AppLocale;
import com.alvovia.locale.LocaleRules;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.levelpack.DownloadInfo;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.LevelPackItem;
import com.evbenix.template.BaseApplication;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class PromoApplication extends BaseApplication implements ServerSource<ServerInfo> {

    /** Update system */
	protected UpdateSystem updateChecker;
	/** installed apps cache must be refreshed */
    boolean needUpdateInstalledApps = true;
    /** installed apps lock */
    protected Object installedAppsLock = new Object();
    /** cached installed apps */
    protected Set<String> installedApps = null;	
    /** Data source */
    protected AdDataProvider adConfig;    
  
    public AdDataProvider getAdConfig() {
        return adConfig;
    }

    public void setAdManager(AdDataProvider adConfig) {
        this.adConfig = adConfig;
    }
	/** server data loader */
    protected ServerSelector serverInfoLoader;
    /** JSON serializer */
    protected Gson gson;
    
	@Override
	public void registerInstance() {
		// Base registration runs first, then gson is built before initServices so overrides can
		// use it; this method creates serverInfoLoader only after initServices returns.
		super.registerInstance();
		gson = new Gson();
		 initServices();
		serverInfoLoader = new ServerSelector<ServerInfo>(this);
	    // The update checker only starts if setUpdateListener ran before registerInstance.
	    if (updateChecker != null) {
			updateChecker.onCreate();
		}
	} 
	
	/** intialize third party services */
	public abstract void initServices();	

	public abstract boolean isOnline();
	
	public abstract boolean isTestMode();	
	
	/** @return is a full version */
	public abstract boolean isFullVersion();	

	
    public String getValue(String partName) {
    	return getConfig().getValue(partName);
    }
    
	//--- download level info ------------------------------------------------------------------

	public String getDownloadStatus(long downloadId) {
    	String result = null;
    	if (!isOnline()) {
		}
    	return result;
    }

    public void addDownload(DownloadInfo downloadInfo) {
        // The three linked entries go out in one commit. For download 42 of pack p1, dwn_lp_id_42
        // holds p1, dwn_file_uri_42 holds the file name only (not its folder), and dwn_id_p1 holds
        // 42.
        prefs
          .putString(downloadLevelPackKey(downloadInfo.downloadId), downloadInfo.levelPackId)
          .putString(downloadFileUriKey(downloadInfo.downloadId), downloadInfo.distFile.name())
          .putLong(downloadIdKey(downloadInfo.levelPackId), downloadInfo.downloadId)
          .commit();
    }
    public DownloadInfo clearDownloadInfoByLevelPackId(String levelPackId) {
        LogDispatcher.getInstance().logInfo("try to clearDownloadInfo levelPackId:" + levelPackId);
        // An unknown pack gives download id -1, so unless something was stored under that id the
        // lookups find nothing, a warning is logged and null is returned.
        return clearDownloadInfo(getDownloadIdForLevelPack(levelPackId));
    }

    public DownloadInfo clearDownloadInfo(long downloadId) {
        LogDispatcher.getInstance().logInfo("try to clearDownloadInfo downloadId:" + downloadId);
        String levelPackId = getLevelPackIdForDownload(downloadId);
        FileHandle fileUri = getDownloadedFile(downloadId);


        DownloadInfo downloadInfo = null;
        // Entries are removed only when both the pack id and the file name are found; if either is
        // missing, nothing is removed and null is returned.
        if (levelPackId != null && fileUri != null) {
            downloadInfo = new DownloadInfo(levelPackId, downloadId, fileUri);
            LogDispatcher.getInstance().logInfo("clearDownloadInfo downloadInfo: " + downloadInfo);

            prefs.remove(downloadLevelPackKey(downloadInfo.downloadId))
                .remove(downloadFileUriKey(downloadInfo.downloadId))
                .remove(downloadIdKey(downloadInfo.levelPackId))
                .commit();
        } else {
            LogDispatcher.getInstance().logWarning("while clearDownloadInfo levelPackId:" + levelPackId + " fileUri:" + fileUri + " downloadId:" + downloadId);
        }
        return downloadInfo;
    }

    public DownloadInfo getDownloadInfoByLevelPackId(String levelPackId) {
        LogDispatcher.getInstance().logInfo("getDownloadInfo levelPackId:" + levelPackId);
        return getDownloadInfo(getDownloadIdForLevelPack(levelPackId));
    }

    public DownloadInfo getDownloadInfo(long downloadId) {
        LogDispatcher.getInstance().logInfo("getDownloadInfo downloadId:" + downloadId);
        String levelPackId = getLevelPackIdForDownload(downloadId);
        FileHandle fileUri = getDownloadedFile(downloadId);


        DownloadInfo downloadInfo = null;
        // Same lookup as clearDownloadInfo, but nothing is removed.
        if (levelPackId != null && fileUri != null) {
            downloadInfo = new DownloadInfo(levelPackId, downloadId, fileUri);
            LogDispatcher.getInstance().logInfo("getDownloadInfo downloadInfo: " + downloadInfo);
        } else {
            LogDispatcher.getInstance().logWarning("while clearDownloadInfo levelPackId:" + levelPackId + " fileUri:" + fileUri + " downloadId:" + downloadId);
        }
        return downloadInfo;
    }

    private String downloadLevelPackKey(long downloadId) {
        return "dwn_lp_id_" + downloadId;
    }

    private String downloadFileUriKey(long downloadId) {
        return "dwn_file_uri_" + downloadId;
    }

    private String downloadIdKey(String levelPackId) {
        return "dwn_id_" + levelPackId;
    }

    public FileHandle getDownloadedFile(long downloadId) {
        String key = downloadFileUriKey(downloadId);
        String fileName = prefs.getString(key, null);
        FileHandle fileHandle = null;
        if (fileName != null) {
            try {
                // The handle is rebuilt from the stored file name inside getDownloadDirName in
                // local storage; whether the file exists on disk is not checked.
                fileHandle = AssetFiles.getFileHandle(getDownloadDirName(), fileName);
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("while getDownloadedFileUri downloadId:" + downloadId + " e:" + e, e);
            }
        }
        return fileHandle;
    }

    public String getDownloadDirName() {
        return "gameDownload";
    }

    public String getLevelPackIdForDownload(long downloadId) {
        String key = downloadLevelPackKey(downloadId);
        return prefs.getString(key, null);
    }


    protected long getDownloadIdForLevelPack(String levelPackId) {

        String key = downloadIdKey(levelPackId);
        // -1 marks a pack with no recorded download.
        return prefs.getLong(key, -1);
    }

    public boolean isLevelPackDownloaded(String levelPackId) {

        // True as soon as addDownload has recorded the pack, whether or not its file is present.
        return getDownloadIdForLevelPack(levelPackId)!=-1;
    }

	public abstract LevelPackFilter getLevelPackStore();

    public abstract int getRateGameplays(); 
    
	public abstract boolean isRatingAllowed();

	public abstract AdConstants.ProviderChoice getAdMode();

	public abstract int getAdInterval();
	
	public LevelPackItem getFilteredLevelPack() {

        // An unset category passes null to findLevelPack, and the subclass decides what that
        // yields.
        String levelPackCategory = getPrefs().getString("lpl_filter_category", null);

        return findLevelPack(levelPackCategory);
    }
	
	public abstract LevelPackItem findLevelPack(String levelCategory);

	
	public void resetInstalledAppsCache() {
		LogDispatcher.getInstance().logWarning("ASimpleApplication: resetCacheInstalledApps");
		// Only marks the cache stale; the set is refilled on the next lookup.
		needUpdateInstalledApps = true;
    }
	
	private void refreshInstalledApps() {
		// The outer check avoids taking the lock when the cache is fresh. The inner check, under
		// the lock, stops a thread that was waiting from refilling again right after another
		// thread did.
		if (needUpdateInstalledApps || installedApps == null) {
			synchronized (installedAppsLock) {
		if (needUpdateInstalledApps || installedApps == null) {
                    try {
						LogDispatcher.getInstance().logWarning("ASimpleApplication: checkForUpdateInstalledApp needUpdateInstalledApps:" + needUpdateInstalledApps + " installedApps:" + installedApps);
						if (installedApps == null) {
							// The set is created once and later cleared and refilled in place
							// under the lock, so readers that take the lock never see it half
							// filled.
							installedApps = new HashSet<String>();
						} else {
							installedApps.clear();
						}
						// The names come from the config's keys. If this throws, the flag stays
						// true so the next lookup retries, and the set may be left empty or partly
						// filled.
						installedApps.addAll(getConfig().getKeys());
						needUpdateInstalledApps = false;
                    } catch (Throwable t) {
                        LogDispatcher.getInstance().logError("ASimpleApplication: cannot checkForUpdateInstalledApp t:" + t, t);
					}
                }
			}
		}
	}
	
	public boolean isAppInstalled(String packageName) {
		boolean result = false;
        // A null package returns false without touching the cache.
        if (packageName != null) {
            refreshInstalledApps();

            synchronized (installedAppsLock) {
                // Any failure while reading is logged and the answer stays false.
                try {
                    if (installedApps!= null) {
						result = installedApps.contains(packageName);
                    }
				} catch (Throwable t) {
                    LogDispatcher.getInstance().logWarning("cannot check isAppInstalled packageId:" + packageName + " t:" + t);
				}
			}

		}
		
		return result;
	}
	
	public Set<String> getInstalledApps() {
        refreshInstalledApps();
        Set<String> result = null;
        synchronized (installedAppsLock) {    		
            try {
				if (installedApps != null) {
					// Callers get a copy, so they cannot change the cache, and they get an empty
					// set rather than null when the cache could not be built.
					result = new HashSet<String>(installedApps);
                }
            } catch (Throwable t) {
                LogDispatcher.getInstance().logError("cannot getInstalledApps t:" + t, t);
            }
            if (result == null) {
                result = new HashSet<String>();
            }
        }
        return result;
    }

	public List<RewardOffer> getCoinsForApps(boolean skipInstalled, boolean skipUnlisted, boolean applyLocale) {

        List<RewardOffer> result = new ArrayList<RewardOffer>();
        // The installed apps are copied once up front; the copy stays null when skipInstalled is
        // false.
        Set<String> installedApps = skipInstalled ? getInstalledApps() : null;
        // adConfig must be set through setAdManager before this is called.
        AdBlock promoAppsBlock = adConfig.getVarData().getAdBlock(AdConstants.PlacementId.COINS_FOR_APPS_LIST);
        if (promoAppsBlock != null) {
            AppLocale promoLocale = getLocale().resolveLocale(LocaleRules.LocaleScope.PROMO);
            // Only AdSelfPromoListPart entries become offers, and other part types in the block
            // are passed over. Filters apply in this order: installed, then wallet, then locale.
            for (AdPart adPart : promoAppsBlock.getParts()) {
                AdSelfPromoListPart appPromoPart;
                if (adPart instanceof AdSelfPromoListPart) {
                    appPromoPart = (AdSelfPromoListPart) adPart;
                    String appPackage = appPromoPart.getPackageId();
                    String marketId = appPromoPart.getStoreId();
                    if (skipInstalled && installedApps != null && installedApps.contains(appPackage)) {
                        continue;
                    }
                    // With skipUnlisted, an app is kept only when the coin wallet's isNotRewarded
                    // reports true for its package.
                    if (skipUnlisted && !adConfig.getCoinWallet().isNotRewarded(appPackage)) {
                        continue;
                    }
                    if (applyLocale) {
                        AdPartLoc loc = adPart.getLoc();
                        if (loc != null) {
                            try {
                                // An "in" list keeps the app only for the listed locale codes, and
                                // an "out" list drops it for them; any other type applies no
                                // filter. The locale code is lowercased before the lookup, so list
                                // entries must be lower case to match.
                                if (loc.getLocType().equalsIgnoreCase("in")) {
                                    if (!loc.getLocs().contains(promoLocale.getCode().toLowerCase())) {
                                        continue;
                                    }
                                } else if (loc.getLocType().equalsIgnoreCase("out")) {
                                    if (loc.getLocs().contains(promoLocale.getCode().toLowerCase())) {
                                        continue;
                                    }
                                }
                            } catch (Exception e) {
                                // A failure in the locale check is logged and the app is kept.
                                LogDispatcher.getInstance().logError("while getAppsForCoins adPart:" + adPart + "locale:" + promoLocale + " e:" + e, e);
                            }
                        }
                    }

                    String iconUrl = null;
                    String localizedIcon = null;
                    // With no icon of its own, the offer borrows the icon of the first self-promo
                    // dialog part for the same package found in any DIALOG block. The labeled
                    // break leaves both loops at that match; if nothing matches, the offer has no
                    // icon.
                    if (appPromoPart.getIcon() == null) {
                        // take the icon of the first dialog part promoting the same app
                        blocks:
                        for (Map.Entry<String, AdBlock> blockEntry : adConfig.getVarData().getBlocks().entrySet()) {
                            if (blockEntry.getValue().getTypeE() == AdConstants.AdType.DIALOG) {
                                for (AdPart part : blockEntry.getValue().getParts()) {
                                    if (part instanceof AdSelfPromoDialogPart
                                            && ((AdSelfPromoDialogPart) part).getPackageId().equals(appPackage)) {
                                        localizedIcon = getLocale().getTextFor(promoLocale, ((AdSelfPromoDialogPart) part).getIcon());
                                        break blocks;
                                    }
                                }
                            }
                        }
                    } else {
                        localizedIcon = getLocale().getTextFor(promoLocale, appPromoPart.getIcon());
                    }

                    if (localizedIcon != null) {
                        // The URL is built only when an icon id was found; otherwise iconUrl and
                        // localizedIcon are both null in the offer.
                        String iconPathInfoFutOpt = "resource/" + adConfig.getServerUrl() + "?resId=" + localizedIcon;
                        iconUrl = UrlBuilder.buildUrl(getPlatformServices().getAdServerUrl(), iconPathInfoFutOpt, adConfig.getServerSelector(), null);
                    }
                    Map<String, String> localeId = appPromoPart.getTitleLoc();
                    String title = getLocale().getTextFor(promoLocale, localeId);
                    Map<String, String> bodyLocalId = appPromoPart.getBodyLoc();
                    String body = getLocale().getTextFor(promoLocale, bodyLocalId);
                    RewardOffer app = new RewardOffer(appPackage, marketId, appPromoPart.getReward(),
                            title, body,
                            iconUrl, localizedIcon);

                    result.add(app);
                }
            }
        }

        return result;
    }

	public UpdateSystem getUpdateChecker() {
        return updateChecker;
    }

    public void setUpdateListener(UpdateSystem ads) {
    	updateChecker = ads;
    }

    public boolean isAdFree() {
        return getNetwork().isConnected();
    }
    
    public String getVersionName() {
    	
    	return  getConfig().getVersionName();
    }

    /**
     * In the trial (not the full) version a completed round pays no coins a second time.
     */
    public boolean isTrialMode() {
        return !isFullVersion();
    }

    /**
     * Reloads what isVersionSkipped reads: the installed apps.
     */
    public void loadSkippedVersions() {
        resetInstalledAppsCache();
    }

    /**
     * A new version is not announced when its app is installed already.
     */
    public boolean isVersionSkipped(String packageName) {
        return isAppInstalled(packageName);
    }

    /**
     * An app that is already installed is not promoted again.
     */
    public boolean isBlocked(String packageName) {
        return isAppInstalled(packageName);
    }

    /**
     * @param duration in ms
     * @return minutes and seconds, e.g. "2:05"
     */
    public String formatDuration(long duration) {
        // Integer division drops leftover milliseconds: 600999 ms gives 600 s, shown as 10:00. The
        // leading 0 is added only for seconds below 10.
        long seconds = duration / 1000;
        return (seconds / 60) + ":" + (seconds % 60 < 10 ? "0" : "") + (seconds % 60);
    }
    
	public abstract AppInfoProvider getPlatformServices();

	public abstract boolean isInterstitialReady();
		
}
