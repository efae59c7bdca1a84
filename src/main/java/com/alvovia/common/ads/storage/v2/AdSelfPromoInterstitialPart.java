/*
 * Ad part for an interstitial tied to a package, storing package and store ids, a reward, a
 * defaultLoc string and port and land string maps. It implements PackageIdHolder, and getStoreId
 * returns storeId or, when that is null, packageId.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;
import com.alvovia.common.ads.storage.pkgid.PackageIdHolder;

import java.util.Map;

public class AdSelfPromoInterstitialPart extends AdPart implements IMarkerGsonSerializable, PackageIdHolder {

    private String packageId;
    private String storeId;
    /**
     * defaultLoc, reward, port and land have no getters in this class; only toString reads them
     * here.
     */
    private String defaultLoc;
    private int reward;
    private Map<String, String> port;
    private Map<String, String> land;

    /**
     * Passes the shared fields to AdPart's full constructor, so the SDK range must be supplied
     * here.
     */
    public AdSelfPromoInterstitialPart(AdConstants.AdNetwork adType, String subType, String id, int weight, String packageId, String storeId, int reward, String defaultLoc, Map<String, String> port, Map<String, String> land, AdPartLoc loc, int minSdk, int maxSdk) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.port = port;
        this.land = land;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    @Override
    public String toString() {
        return "AdSelfPromoInterstitialPart{" +
                "packageId='" + packageId + '\'' +
                "storeId='" + storeId + '\'' +
                ", defaultLoc='" + defaultLoc + '\'' +
                ", reward=" + reward +
                ", port=" + port +
                ", land=" + land +
                " " + super.toString() +
                "}";
    }
}
