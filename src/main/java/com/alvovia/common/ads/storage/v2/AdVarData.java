/*
 * Carries a whole ad configuration for an app: servers, per-network app keys, per-placement ad
 * blocks and a set of loading and display settings. Enum-keyed inputs are stored under their
 * string values, so the object serializes with string keys, and lookups convert the enum back to
 * the same string. After loading, resolveAliases lets blocks borrow parts from another block, and
 * setLostValues fills coefficients that were left unset from an earlier configuration.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;
import com.alvovia.common.storage.ServerInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdVarData implements IMarkerGsonSerializable {
    private String appId;
    private int version;
    private List<ServerInfo> adVarServers;

    private Map<String, AdAppKey> keys; // network => AdAppKey
    private Map<String, AdBlock> blocks; // placementId => AdBlock

    private boolean prvtIntstInGp;
    private boolean preloadIntst;
    private boolean preloadRewardedVideo;
    private boolean loadAnthrAdIfFail;

    private int pausePreloadMin;
    private int pausePreloadMax;

    private String blankBannerType;
    private String blankBannerUrl;

    /**
     * This field and the other type fields below hold the string values of the enums given to the
     * full constructor, not the enums themselves.
     */
    private String appsForCoinsListType;

    private String ingamePromoDlgType;
    private int ingamePromoDlgFrequency;

    private boolean usePcBanners;

    private List<ServerInfo> adVarStatServers;

    private String interstitialMgrType;
    /**
     * Both coefficients stay at -1 unless set. When Gson builds the object through the no-arg
     * constructor, a member missing from the JSON keeps that -1.
     */
    private float monetaryCoeffIfWasMonetary;
    private float nonmonetaryCoeffIfWasMonetary;

    private int showInterstFromLevelNum;

    // negative coefficients mark values not set yet; see setLostValues
    public AdVarData() {
        monetaryCoeffIfWasMonetary = -1.0f;
        nonmonetaryCoeffIfWasMonetary = -1.0f;
    }

    /**
     * Copies each coefficient from previousConfig only while this one is still negative. For
     * example, this -1.0 with previous 0.5 becomes 0.5, while an explicit 0.0 is kept because 0 is
     * not below 0. A null previousConfig changes nothing, and a previous value that is itself -1
     * leaves the field unset.
     */
    public void setLostValues(AdVarData previousConfig) {
        if (previousConfig != null) {
            if (monetaryCoeffIfWasMonetary < 0) {
                monetaryCoeffIfWasMonetary = previousConfig.getMonetaryCoeffIfWasMonetary();
            }
            if (nonmonetaryCoeffIfWasMonetary < 0) {
                nonmonetaryCoeffIfWasMonetary = previousConfig.getNonmonetaryCoeffIfWasMonetary();
            }
        }
    }

    /**
     * The three enum settings must be non-null because getValue is called on them directly. The
     * key and block maps may be null, in which case the lookups return null.
     */
    public AdVarData(String appId, int version, List<ServerInfo> adVarServers, Map<AdConstants.AdNetwork,
            AdAppKey> appKeysByNetwork,
                     Map<AdConstants.PlacementId, AdBlock> blocksByPlacement,
                     boolean prvtIntstInGp, boolean preloadIntst, boolean preloadRewardedVideo, boolean loadAnthrAdIfFail,
                     int pausePreloadMin, int pausePreloadMax,
                     String blankBannerType, String blankBannerUrl,
                     AdConstants.ProviderKind appsForCoinsType,
                     AdConstants.ProviderChoice ingamePromoType, int ingamePromoDlgFrequency,
                     boolean usePcBanners,
                     List<ServerInfo> adVarStatServers,
                     AdConstants.LoadMode interstitialMgr,
                     float monetaryCoeffIfWasMonetary,
                     float nonmonetaryCoeffIfWasMonetary,
                     int showInterstFromLevelNum) {
        this.appId = appId;
        this.version = version;
        this.adVarServers = adVarServers;
        this.keys = makeKeys(appKeysByNetwork);
        this.blocks = makeBlocks(blocksByPlacement);

        this.prvtIntstInGp = prvtIntstInGp;
        this.preloadIntst = preloadIntst;
        this.preloadRewardedVideo = preloadRewardedVideo;
        this.loadAnthrAdIfFail = loadAnthrAdIfFail;

        this.pausePreloadMin = pausePreloadMin;
        this.pausePreloadMax = pausePreloadMax;

        this.blankBannerType = blankBannerType;
        this.blankBannerUrl = blankBannerUrl;
        this.appsForCoinsListType = appsForCoinsType.getValue();
        this.ingamePromoDlgType = ingamePromoType.getValue();
        this.ingamePromoDlgFrequency = ingamePromoDlgFrequency;

        this.usePcBanners = usePcBanners;
        this.adVarStatServers = adVarStatServers;
        this.interstitialMgrType = interstitialMgr.getValue();

        this.monetaryCoeffIfWasMonetary =  monetaryCoeffIfWasMonetary;
        this.nonmonetaryCoeffIfWasMonetary = nonmonetaryCoeffIfWasMonetary;

        this.showInterstFromLevelNum = showInterstFromLevelNum;
    }

    /**
     * Each block for which needResolveAlias is true takes the parts of the block stored under its
     * alias string, so the alias must equal a placement's string value. An unknown alias leaves
     * the block unchanged. Parts are taken as they stand when reached, and HashMap order is
     * unspecified, so a target that itself has an alias may or may not have been resolved yet.
     */
    public void resolveAliases() {
        if (blocks != null) {
            for (Map.Entry<String, AdBlock> entry : blocks.entrySet()) {
                AdBlock adBlock = entry.getValue();
                if (adBlock.needResolveAlias()) {
                    AdBlock aliasBlock = getAdBlock(adBlock.getAlias());
                    if (aliasBlock != null) {
                        adBlock.setParts(aliasBlock.getParts());
                    }
                }
            }
        }
    }


    /**
     * Rebuilds the map keyed by each network's getValue string. A null input gives null keys
     * rather than an empty map.
     */
    private Map<String, AdAppKey> makeKeys(Map<AdConstants.AdNetwork, AdAppKey> appKeysByNetwork) {
        Map<String, AdAppKey> result;
        if (appKeysByNetwork == null) {
            result = null;
        } else {
            result = new HashMap<>();
            for (Map.Entry<AdConstants.AdNetwork, AdAppKey> entry : appKeysByNetwork.entrySet()) {
                result.put(entry.getKey().getValue(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * Same conversion for blocks, keyed by placement value, which is also what resolveAliases
     * matches alias strings against.
     */
    private Map<String, AdBlock> makeBlocks(Map<AdConstants.PlacementId, AdBlock> blocksByPlacement) {
        Map<String, AdBlock> result;
        if (blocksByPlacement == null) {
            result = null;
        } else {
            result = new HashMap<>();
            for (Map.Entry<AdConstants.PlacementId, AdBlock> entry : blocksByPlacement.entrySet()) {
                result.put(entry.getKey().getValue(), entry.getValue());
            }
        }
        return result;
    }

    /**
     * placementId must be non-null. The lookup uses its string value, which matches the keys
     * written by makeBlocks or read by Gson.
     */
    public AdBlock getAdBlock(AdConstants.PlacementId placementId) {
        return blocks == null ? null : blocks.get(placementId.getValue());
    }

    /**
     * Private overload used by resolveAliases to look up a block by its raw string key.
     */
    private AdBlock getAdBlock(String alias) {
        return blocks == null ? null : blocks.get(alias);
    }

    /**
     * Returns null when no keys were set or the network has no entry; network must be non-null.
     */
    public AdAppKey getAppKey(AdConstants.AdNetwork network) {
        return keys == null ? null : keys.get(network.getValue());
    }

    public String getAppId() {
        return appId;
    }

    public int getVersion() {
        return version;
    }

    public Map<String, AdBlock> getBlocks() {
        return blocks;
    }

    public boolean isPrvtIntstInGp() {
        return prvtIntstInGp;
    }

    public boolean isPreloadIntst() {
        return preloadIntst;
    }

    public boolean isPreloadRewardedVideo() {
        return preloadRewardedVideo;
    }


    public boolean isLoadAnthrAdIfFail() {
        return loadAnthrAdIfFail;
    }

    public List<ServerInfo> getAdVarServers() {
        return adVarServers;
    }

    public int getPausePreloadMin() { return pausePreloadMin; }

    public int getPausePreloadMax() { return pausePreloadMax; }

    public String getBlankBannerType() { return blankBannerType; }

    public String getBlankBannerUrl() { return blankBannerUrl; }

    public String getAppsForCoinsListType() { return appsForCoinsListType; }

    public String getIngamePromoDlgType() {
        return ingamePromoDlgType;
    }

    public int getIngamePromoDlgFrequency() {
        return ingamePromoDlgFrequency;
    }

    public boolean usePcBanners() {
        return usePcBanners;
    }

    public String getInterstitialMgrType() {
        return interstitialMgrType;
    }

    public List<ServerInfo> getAdVarStatServers() {
        return adVarStatServers;
    }

    public float getMonetaryCoeffIfWasMonetary() {
        return monetaryCoeffIfWasMonetary;
    }

    public float getNonmonetaryCoeffIfWasMonetary() {
        return nonmonetaryCoeffIfWasMonetary;
    }

    public int getShowInterstFromLevelNum() {
        return showInterstFromLevelNum;
    }

    @Override
    public String toString() {
        return "AdVarData{" +
                "appId='" + appId + '\'' +
                ", version=" + version +
                ", adVarServers=" + adVarServers +
                ", keys=" + keys +
                ", blocks=" + blocks +
                ", prvtIntstInGp=" + prvtIntstInGp +
                ", preloadIntst=" + preloadIntst +
                ", preloadRewardedVideo=" + preloadRewardedVideo +
                ", loadAnthrAdIfFail=" + loadAnthrAdIfFail +
                ", pausePreloadMin=" + pausePreloadMin +
                ", pausePreloadMax=" + pausePreloadMax +
                ", blankBannerType=" + blankBannerType +
                ", blankBannerUrl=" + blankBannerUrl +
                ", interstitialMgrType=" + interstitialMgrType +
                ", monetaryCoeffIfWasMonetary=" + monetaryCoeffIfWasMonetary +
                ", nonmonetaryCoeffIfWasMonetary=" + nonmonetaryCoeffIfWasMonetary +
                ", showInterstFromLevelNum=" + showInterstFromLevelNum +
                '}';
    }
}
