/*
 * Ad part describing a banner tied to a package: its package and store ids, a reward, a defaultLoc
 * string and three string maps named port, portPc and land. It implements PackageIdHolder through
 * packageId. getStoreId falls back to packageId when no store id was given, so with storeId null
 * and packageId "a.b" it returns "a.b". Like the other self-promo parts, it passes the shared
 * fields and SDK range to AdPart's full constructor.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;
import com.alvovia.common.ads.storage.pkgid.PackageIdHolder;

import java.util.Map;

public class AdSelfPromoBannerPart extends AdPart implements IMarkerGsonSerializable, PackageIdHolder {
    private String packageId;
    private String storeId;
    private String defaultLoc;
    private int reward;
    /**
     * The three maps are returned directly by their getters, and nothing in this class picks an
     * entry by defaultLoc; callers choose the key.
     */
    private Map<String, String> port;
    private Map<String, String> portPc;
    private Map<String, String> land;

    public AdSelfPromoBannerPart(AdConstants.AdNetwork adType, String subType, String id, int weight, String packageId, String storeId, int reward, String defaultLoc, Map<String, String> port, Map<String, String> portPc, Map<String, String> land, AdPartLoc loc, int minSdk, int maxSdk) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.port = port;
        this.portPc = portPc;
        this.land = land;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    public int getReward() {
        return reward;
    }

    public Map<String, String> getPort() {
        return port;
    }

    public Map<String, String> getPortPc() {
        return portPc;
    }

    public Map<String, String> getLand() {
        return land;
    }

    @Override
    public String toString() {
        return "AdSelfPromoBannerPart{" +
                "packageId='" + packageId + '\'' +
                "storeId='" + storeId + '\'' +
                ", defaultLoc='" + defaultLoc + '\'' +
                ", reward=" + reward +
                ", port=" + port +
                ", portPc=" + portPc +
                ", land=" + land +
                " " + super.toString() +
                "}";
    }
}
