package com.alvovia.advar;

import android.content.Context;

import com.dalnetec.finddifferent.GameConfig.DefaultConfig;
import com.alvovia.advar.core.AdConfig2;
import com.alvovia.advar.core.NameHolder;
import com.alvovia.advar.core.NetworkInfoProvider;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.AdType;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.ads.storage.v2.AdAppKey;
import com.alvovia.common.ads.storage.v2.AdBlock;
import com.alvovia.common.ads.storage.v2.AdBlockDeserializer;
import com.alvovia.common.ads.storage.v2.AdPart;
import com.alvovia.common.ads.storage.v2.AdVarData;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.common.store.PackageInfoReader;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Plays MainActivity's part towards the ad managers (AdConfig2, NetworkInfoProvider): the local
 * default config in MainActivity.getAdVarData's shape, the allowance gate of the game
 * (handleInterstitialRequest: interstitials and in-game dialogs are skipped while ads are off,
 * reason "laf"), the installed apps of the package manager, and the events it is sent.
 */
class AdTestHost implements AdConfig2, NetworkInfoProvider {
    final DefaultConfig settings;
    final PackageInfoReader packages;
    boolean adsOff;
    boolean online = true;
    /** A config in the server's JSON form given instead of the local default, or null. */
    String localConfigJson;
    final List<String> events = new ArrayList<>();

    AdTestHost(final Context context, DefaultConfig settings) {
        this.settings = settings;
        this.packages = new PackageInfoReader(() -> context);
    }

    static AdVarData parse(String json) {
        return new GsonBuilder().registerTypeAdapter(AdBlock.class, new AdBlockDeserializer()).create()
                .fromJson(json, AdVarData.class);
    }

    @Override
    public boolean isAllowed(PlacementId placementId, NameHolder adData) {
        switch (placementId) {
            case GAME_WIN_SCREEN_INTERSTITIAL:
            case IN_GAME_TEXT_DIALOG:
            case END_PACK_TEXT_DIALOG:
                if (adsOff) {
                    if (adData != null) {
                        adData.setValue("laf");
                    }
                    return false;
                }
        }
        return true;
    }

    @Override
    public AdVarData getAdVarData() {
        if (localConfigJson != null) {
            return parse(localConfigJson);
        }
        List<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo(settings.getServer1Host(), settings.getServer1Port(), settings.getServer1Path(), settings.getServer1Key()));
        servers.add(new ServerInfo(settings.getServer2Host(), settings.getServer2Port(), settings.getServer2Path(), settings.getServer2Key()));
        Map<AdNetwork, AdAppKey> keys = new HashMap<>();
        keys.put(AdNetwork.VUNGLE, new AdAppKey(DefaultConfig.VUNGLE_KEY, null, null, 10, 0, null, null));
        keys.put(AdNetwork.ADBUDDIZ, new AdAppKey(DefaultConfig.ADBUDDIZ_KEY, null, null, 10, 0, null, null));
        keys.put(AdNetwork.CHARTBOOST, new AdAppKey(DefaultConfig.CHARTBOOST_ID, DefaultConfig.CHARTBOOST_SIGNATURE, null, 10, 0, null, null));
        Map<PlacementId, AdBlock> blocks = new HashMap<>();
        List<AdPart> parts = new ArrayList<>();
        parts.add(new AdPart(AdNetwork.VUNGLE, null, null, 15, null));
        parts.add(new AdPart(AdNetwork.ADBUDDIZ, null, null, 20, null));
        parts.add(new AdPart(AdNetwork.CHARTBOOST, "interstitial", null, 50, null));
        blocks.put(PlacementId.GAME_WIN_SCREEN_INTERSTITIAL, new AdBlock(settings.getInterstitialInterval(), AdType.INTERSTITIAL, parts, null));
        blocks.put(PlacementId.GAME_WIN_SCREEN_BANNER, new AdBlock(100, AdType.BANNER, new ArrayList<AdPart>(), null));
        return new AdVarData(getVersionName(), settings.getLevelCount(), servers, keys, blocks,
                settings.isAdFlag1(), settings.isAdFlag2(), settings.isAdFlag3(), settings.isAdFlag4(),
                500, 3000, settings.getCdnUrl(), settings.getCdnPath(), settings.getProviderKind(),
                settings.getProviderChoice(), settings.getMaxAdsPerSession(), settings.isCacheEnabled(),
                servers, settings.getLoadMode(), 10.0f, 1.0f, settings.getRetryCount());
    }

    @Override public void sendEvent(String category, String value, String params) { events.add(category + ":" + value + "=" + params); }
    @Override public void sendEventWithParams(String category, String[] values, String[] params) { events.add(category); }
    @Override public ServerInfo getServerInfo() { return null; }

    @Override public String getValue(String key) { return packages.getValue(key); }
    @Override public Set<String> getKeys() { return packages.getKeys(); }
    @Override public String getVersionName() { return packages.getVersionName(); }

    @Override public boolean isUsable(NetworkMonitor.NetworkType networkType) { return online && networkType != NetworkMonitor.NetworkType.TYPE_NOT_CONNECTED; }
    @Override public boolean isConnected() { return online; }
    @Override public NetworkMonitor.NetworkType getNetworkType() { return online ? NetworkMonitor.NetworkType.TYPE_WIFI : NetworkMonitor.NetworkType.TYPE_NOT_CONNECTED; }

    @Override public String formatDuration(long duration) { return duration + " ms"; }
    @Override public boolean isBlocked(String dataString) { return false; }
    @Override public boolean isRewardedEnabled() { return true; }

    @Override public boolean isOnline() { return online; }
    @Override public ServerInfo getServerInfo2() {
        return new ServerInfo(settings.getAdVarStatHost(), settings.getAdVarStatPort(), settings.getAdVarStatPath(), settings.getAdVarStatKey());
    }
}
