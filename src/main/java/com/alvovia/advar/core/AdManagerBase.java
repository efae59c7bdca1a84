package com.alvovia.advar.core;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alvovia.coins.RewardManager;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.AdConstants.ResizeMode;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.ads.storage.pkgid.PackageIdHolder;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdBlockDeserializer;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdPartLoc;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.ResponseHandler;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.request.ServerSource;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.core.Preferences;
import com.alvovia.core.PreferencesProvider;
import com.alvovia.logging.LogDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * Keeps the ad configuration and picks the ad of a placement. The configuration comes from the ad
 * server (GET {@code <adServerUrl>config/<baseUrl>}), is cached as the server's JSON in the
 * preferences, and until one was loaded the local default of {@link AdVarDataProvider#getAdVarData()}
 * is used. Listeners hear of every newly loaded configuration.
 */
public abstract class AdManagerBase implements AdDataProvider {

    /**
     * Preference key of the cached server answer.
     */
    protected static final String AD_VAR_DATA_KEY = "ad_var_data";

    /**
     * How many servers one reload tries before giving up.
     */
    protected static final int RETRY_LIMIT = 3;

    /**
     * Counts advertising id lookups.
     */
    protected int attempts;

    protected AdHost adHost;
    protected LocaleProvider locale;
    protected Preferences prefs;
    protected RewardManager coinWallet;
    protected RequestDispatcher requestDispatcher;
    protected boolean release;
    protected AppInfoProvider appInfo;
    protected PermissionProvider permissions;

    /**
     * The configuration loaded from the server or the cache; null until one of them gave one.
     */
    protected volatile AdVarData varData;
    protected AdVarData defaultData;
    protected volatile boolean loadedFromServer;
    protected volatile String advertiseId;

    protected Gson gson;
    protected Random random;
    protected ServerSelector<ServerInfo> serverSelector;
    protected List<AdManagerListener> managerListeners;

    public AdManagerBase(String prefsName, AdHost adHost, LocaleProvider locale,
                         PreferencesProvider preferencesProvider, RewardManager coinWallet,
                         RequestDispatcher requestDispatcher, boolean release,
                         AppInfoProvider appInfo, PermissionProvider permissions) {
        this.adHost = adHost;
        this.locale = locale;
        this.coinWallet = coinWallet;
        this.requestDispatcher = requestDispatcher;
        this.release = release;
        this.appInfo = appInfo;
        this.permissions = permissions;
        this.managerListeners = new ArrayList<>();
        this.random = new Random(System.currentTimeMillis());
        // Blocks are read through the deserializer, which builds the AdPart subclass of each part.
        this.gson = new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockDeserializer()).create();
        this.prefs = preferencesProvider.open(prefsName);
        if (prefs == null) {
            LogDispatcher.getInstance().logWarning("AdManager prefs==null");
        }
        loadCached();
        // The servers are those of the configuration in use, so they are read again whenever a new
        // configuration arrives.
        this.serverSelector = new ServerSelector<ServerInfo>(new ServerSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                List<ServerInfo> servers = getVarData() != null ? getVarData().getAdVarServers() : null;
                return servers != null ? servers : new ArrayList<ServerInfo>();
            }
        });
    }

    /**
     * @return true if the configuration may be loaded from the ad server
     */
    public abstract boolean getEnabled();

    /**
     * @return the app's id on the ad server
     */
    public abstract String getBaseUrl();

    public void addManagerListener(AdManagerListener listener) {
        if (!managerListeners.contains(listener)) {
            managerListeners.add(listener);
        }
    }

    public void removeManagerListener(AdManagerListener listener) {
        managerListeners.remove(listener);
    }

    protected void notifyManagerChanged() {
        for (AdManagerListener listener : new ArrayList<>(managerListeners)) {
            try {
                listener.onManagerChanged(this);
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("AdManager cannot notify listener:" + listener + " e:" + e, e);
            }
        }
    }

    /**
     * Reads the configuration the server gave last time, if any.
     */
    protected void loadCached() {
        String json = prefs != null ? prefs.getString(AD_VAR_DATA_KEY, null) : null;
        if (json != null) {
            AdVarData cached = parse(json);
            if (cached != null) {
                cached.setLostValues(getDefaultData());
                varData = cached;
            }
        }
    }

    /**
     * @return the configuration, or null for a reply that is not one
     */
    protected AdVarData parse(String json) {
        try {
            AdVarData result = gson.fromJson(json, AdVarData.class);
            if (result != null) {
                result.resolveAliases();
            }
            return result;
        } catch (Exception e) {
            LogDispatcher.getInstance().logWarning("AdManager cannot parse ad config e:" + e);
            return null;
        }
    }

    protected AdVarData getDefaultData() {
        if (defaultData == null) {
            defaultData = adHost.getAdVarData();
            if (defaultData != null) {
                defaultData.resolveAliases();
            }
        }
        return defaultData;
    }

    @Override
    public AdVarData getVarData() {
        AdVarData result = varData;
        return result != null ? result : getDefaultData();
    }

    /**
     * Asks the ad server for the configuration. A server that gives no configuration is marked
     * failed and the next one is asked, up to the retry limit.
     */
    @Override
    public void reload() {
        if (getEnabled()) {
            if (!serverSelector.hasSelection()) {
                serverSelector.reset(true);
            }
            requestConfig(getRetryLimit());
        }
    }

    private void requestConfig(final int triesLeft) {
        if (!serverSelector.hasSelection()) {
            LogDispatcher.getInstance().logWarning("AdManager no ad server to load the config from");
            return;
        }
        String url = UrlBuilder.buildUrl(appInfo.getAdServerUrl(), "config/" + getServerUrl(),
                serverSelector, advertiseId != null ? "advId=" + advertiseId : null);
        requestDispatcher.dispatch(url, new ResponseHandler() {
            @Override
            public void onResponse(byte[] response) {
            }

            @Override
            public void onResponse(String response) {
                AdVarData loaded = response != null ? parse(response) : null;
                if (loaded != null) {
                    applyLoaded(loaded, response);
                } else {
                    serverSelector.markSelectedFailed();
                    if (triesLeft > 1 && serverSelector.selectServer()) {
                        requestConfig(triesLeft - 1);
                    } else {
                        // the next reload starts again with every server
                        serverSelector.reset(true);
                    }
                }
            }

            @Override
            public ResponseType getResponseType() {
                return ResponseType.STRING;
            }
        });
    }

    protected void applyLoaded(AdVarData loaded, String json) {
        loaded.setLostValues(getVarData());
        varData = loaded;
        loadedFromServer = true;
        if (prefs != null) {
            prefs.putString(AD_VAR_DATA_KEY, json);
            prefs.commit();
        }
        serverSelector.refreshServers();
        notifyManagerChanged();
    }

    public void setAdvertiseId(String advertiseId) {
        this.advertiseId = advertiseId;
    }

    public String getAdvertiseId() {
        return advertiseId;
    }

    @Override
    public boolean isAdvertiseIdInited() {
        return advertiseId != null;
    }

    @Override
    public AdAppKey getAppKey(AdNetwork adType) {
        AdVarData data = getVarData();
        return data != null ? data.getAppKey(adType) : null;
    }

    @Override
    public AdBlock getAdBlock(PlacementId placementId) {
        AdVarData data = getVarData();
        return data != null ? data.getAdBlock(placementId) : null;
    }

    /**
     * Picks one part of the placement's block at random by weight, among the parts whose network
     * is allowed, not skipped and accepted by adTypeChecker, whose SDK range holds this device,
     * whose locale rule admits the user's language and whose promoted app is not installed. The
     * block's probability (in percent) applies unless forcedFull. The placement must be allowed by
     * AdHost, which may put why not into reason. Never null: no ad is a SITE part.
     */
    @Override
    public AdPart selectAd(PlacementId placementId, Set<AdNetwork> skipTypes, ResizeMode mode,
                           boolean forcedFull, float min, float max, AdTypeChecker adTypeChecker,
                           NameHolder reason) {
        AdPart result = null;
        AdBlock block = getAdBlock(placementId);
        if (block != null && block.getParts() != null && adHost.isAllowed(placementId, reason)
                && (forcedFull || random.nextInt(100) < block.getProbability())) {
            String language = locale.getLanguage();
            Set<String> installed = null;
            List<AdPart> candidates = new ArrayList<>();
            int totalWeight = 0;
            for (AdPart part : block.getParts()) {
                AdNetwork adType = part.getAdType();
                if (adType == null || part.getWeight() <= 0
                        || (skipTypes != null && skipTypes.contains(adType))
                        || !isAdTypeAllowed(placementId, adType)
                        || (adTypeChecker != null && !adTypeChecker.isTypeAllowed(adType))
                        || !isSdkVersionSupported(part.getMinSdk(), part.getMaxSdk(), true)
                        || !isLocaleAllowed(part.getLoc(), language)) {
                    continue;
                }
                if (part instanceof PackageIdHolder && ((PackageIdHolder) part).getPackageId() != null) {
                    if (installed == null) {
                        installed = adHost.getKeys();
                    }
                    if (installed != null && installed.contains(((PackageIdHolder) part).getPackageId())) {
                        continue;
                    }
                }
                candidates.add(part);
                totalWeight += part.getWeight();
            }
            if (totalWeight > 0) {
                // e.g. weights 15, 20, 50: values 0-14 pick the first, 15-34 the second, 35-84 the third
                int value = random.nextInt(totalWeight);
                for (AdPart part : candidates) {
                    value -= part.getWeight();
                    if (value < 0) {
                        result = part;
                        break;
                    }
                }
            }
        }
        if (result == null) {
            result = new AdPart(AdNetwork.SITE, null, null, 0, null);
        }
        return result;
    }

    /**
     * "in" admits only the listed languages, "out" all but them; no rule admits every language.
     */
    protected boolean isLocaleAllowed(AdPartLoc loc, String language) {
        if (loc == null || loc.getLocs() == null || loc.getLocType() == null) {
            return true;
        }
        boolean listed = language != null && loc.getLocs().contains(language.toLowerCase());
        if (AdPartLoc.LOC_TYPE_IN.equalsIgnoreCase(loc.getLocType())) {
            return listed;
        } else if (AdPartLoc.LOC_TYPE_OUT.equalsIgnoreCase(loc.getLocType())) {
            return !listed;
        }
        return true;
    }

    /**
     * A placement is capped while AdHost does not allow it.
     */
    @Override
    public boolean isPlacementCapped(PlacementId placementId) {
        return !adHost.isAllowed(placementId, null);
    }

    @Override
    public void onNetworkTypeChanged(NetworkMonitor.NetworkType networkType) {
        // A configuration that could not be loaded offline is asked for again once online.
        if (!loadedFromServer && adHost.isUsable(networkType)) {
            reload();
        }
    }

    @Override
    public boolean isReadyToShow() {
        return isActive() && isReady();
    }

    @Override
    public RequestDispatcher getRequestDispatcher() {
        return requestDispatcher;
    }

    @Override
    public PermissionProvider getPermissionProvider() {
        return permissions;
    }

    @Override
    public RewardManager getCoinWallet() {
        return coinWallet;
    }

    @Override
    public boolean isActive() {
        return getEnabled();
    }

    @Override
    public boolean isReady() {
        return getVarData() != null;
    }

    /**
     * Ads are loaded only while the device is online.
     */
    @Override
    public boolean isLoadingAllowed() {
        return adHost.isConnected();
    }

    @Override
    public int getRetryLimit() {
        return RETRY_LIMIT;
    }

    @Override
    public int getMaxPreloads() {
        return 1;
    }

    @Override
    public ServerSelector getServerSelector() {
        return serverSelector;
    }

    /**
     * The app's id under which the ad server keeps its config and resources.
     */
    @Override
    public String getServerUrl() {
        return getBaseUrl();
    }

    @Override
    public boolean isDebugMode() {
        return !release;
    }

    @Override
    public boolean isTestMode() {
        return !release;
    }

    @Override
    public boolean isRewardedEnabled() {
        return adHost.isRewardedEnabled();
    }
}
