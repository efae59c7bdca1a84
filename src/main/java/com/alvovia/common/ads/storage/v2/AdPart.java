/*
 * Base record for one ad candidate: the network as its short code, an optional sub type, an id, a
 * weight, a location filter and an SDK range. Subclasses add format-specific fields and pass the
 * shared ones up through the seven-argument constructor.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;

public class AdPart implements IMarkerGsonSerializable {
    protected String adType;
    protected String subType;
    protected String id;
    protected int weight;
    protected AdPartLoc loc;
    protected int minSdk;
    protected int maxSdk;

    public AdPart() {
    }

    /**
     * Delegates with both SDK bounds set to 0.
     */
    public AdPart(AdConstants.AdNetwork adType, String subType, String id, int weight, AdPartLoc loc) {
        this(adType, subType, id, weight, loc, 0, 0);
    }

    public AdPart(AdConstants.AdNetwork adType, String subType, String id, int weight, AdPartLoc loc, int minSdk, int maxSdk) {
        this(adType.getValue(), subType, id, weight, loc, minSdk, maxSdk);
    }

    /**
     * Stores the network code, not the enum; getAdTypeId returns the code as is, and getAdType
     * parses it again on every call.
     */
    private AdPart( String adType, String subType, String id, int weight, AdPartLoc loc, int minSdk, int maxSdk) {
        this.adType = adType;
        this.subType = subType;
        this.id = id;
        this.weight = weight;
        this.loc = loc;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
    }

    public String getAdTypeId() {
        return adType;
    }

    public String getSubTypeId() {
        return subType;
    }

    public String getId() {
        return id;
    }

    public int getWeight() {
        return weight;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    /**
     * Returns null when the stored code matches no AdNetwork, for example a misspelled code in
     * loaded data.
     */
    public AdConstants.AdNetwork getAdType() {
        return AdConstants.AdNetwork.fromValue(adType);
    }

    public int getMinSdk() {
        return minSdk;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    @Override
    public String toString() {
        return "AdPart{" +
                "adType='" + adType + "' (" + getAdType() + "), " +
                "subType='" + subType + '\'' +
                ", id='" + id + '\'' +
                ", weight=" + weight +
                ", loc=" + loc +
                ", minSdk=" + minSdk +
                ", maxSdk=" + maxSdk +
                '}';
    }
}
