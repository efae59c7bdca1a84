/*
 * Holds one self-promo entry for a list block: package and store ids, a reward, and icon, title
 * and body maps, plus the common AdPart fields. The deserializer fills it from JSON, and the
 * default getters look up title or body under defaultLoc.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;
import com.alvovia.common.ads.storage.pkgid.PackageIdHolder;

import java.util.Map;

public class AdSelfPromoListPart extends AdPart implements IMarkerGsonSerializable, PackageIdHolder {
    private String packageId;
    private String storeId;
    private String defaultLoc;
    private int reward;

    private Map<String, String> icon;
    private Map<String, String> title; // title by locale
    private Map<String, String> body; // body by locale

    public AdSelfPromoListPart(AdConstants.AdNetwork adType, String subType, String id, int weight, String packageId, String storeId,
                               int reward,
                               String defaultLoc,
                               Map<String, String> icon,
                               Map<String, String> title,
                               Map<String, String> body,
                               AdPartLoc loc,
                               int minSdk, int maxSdk) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.icon = icon;
        this.title = title;
        this.body = body;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    /**
     * Falls back to packageId when storeId is null, so callers get a store id whenever a package
     * id exists, even when the constructor was given a null storeId.
     */
    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public Map<String, String> getBodyLoc() {
        return body;
    }

    public Map<String, String> getTitleLoc() {
        return title;
    }

    public Map<String, String> getIcon() {
        return icon;
    }

    /**
     * Returns null when there is no body map or no entry for defaultLoc. For example, body {en:
     * "Hi"} with defaultLoc "en" gives "Hi", while defaultLoc "de" gives null.
     */
    public String getDefaultBody() {
        return body == null ? null : body.get(defaultLoc);
    }

    /**
     * Same lookup as getDefaultBody, applied to the title map.
     */
    public String getDefaultTitle() {
        return title == null ? null : title.get(defaultLoc);
    }

    public int getReward() {
        return reward;
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    @Override
    public String toString() {
        return "AdSelfPromoListPart{" +
                "packageId='" + packageId + '\'' +
                "storeId='" + storeId + '\'' +
                ", defaultLoc='" + defaultLoc + '\'' +
                ", reward=" + reward +
                ", icon=" + icon +
                ", title=" + title +
                ", body=" + body +
                " " + super.toString() +
                '}';
    }
}
