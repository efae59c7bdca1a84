/*
 * Ad part carrying dialog content for a package: package and store ids, a reward, a defaultLoc key
 * and six string maps for icon, title, body, name and no-reward variants of title and body. Each
 * getDefault method looks up defaultLoc in one map. getStoreId returns storeId, or packageId when
 * storeId is null.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;
import com.alvovia.common.ads.storage.pkgid.PackageIdHolder;

import java.util.Map;

public class AdSelfPromoDialogPart extends AdPart implements IMarkerGsonSerializable, PackageIdHolder {
    private String packageId;
    private String storeId;
    private String defaultLoc;
    private int reward;
    private Map<String, String> icon;
    private Map<String, String> title;
    private Map<String, String> body;
    /**
     * titleNR and bodyNR back getDefaultTitleNoReward and getDefaultBodyNoReward, kept apart from
     * title and body.
     */
    private Map<String, String> titleNR;
    private Map<String, String> bodyNR;
    private Map<String, String> name;

    public AdSelfPromoDialogPart(AdConstants.AdNetwork adType, String subType, String id, int weight, String packageId, String storeId, int reward, String defaultLoc, Map<String, String> icon, Map<String, String> title, Map<String, String> body, Map<String, String> titleNR, Map<String, String> bodyNR, Map<String, String> name, AdPartLoc loc, int minSdk, int maxSdk) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
        this.packageId = packageId;
        this.storeId = storeId;
        this.defaultLoc = defaultLoc;
        this.reward = reward;
        this.icon = icon;
        this.title = title;
        this.body = body;
        this.titleNR = titleNR;
        this.bodyNR = bodyNR;
        this.name = name;
    }

    @Override
    public String getPackageId() {
        return packageId;
    }

    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    /**
     * The Loc getters and getIcon return whole maps, unlike the getDefault methods, which each
     * pick one entry.
     */
    public Map<String, String> getBodyLoc() {
        return body;
    }

    public Map<String, String> getNameLoc() {
        return name;
    }

    public Map<String, String> getTitleLoc() {
        return title;
    }

    public Map<String, String> getBodyNR() {
        return bodyNR;
    }

    public Map<String, String> getTitleNR() {
        return titleNR;
    }

    public Map<String, String> getIcon() {
        return icon;
    }

    /**
     * Returns null when the map is absent or has no entry for defaultLoc. For example, body {"en":
     * "Play"} with defaultLoc "en" gives "Play", and with defaultLoc "de" gives null.
     */
    public String getDefaultBody() {
        return body == null ? null : body.get(defaultLoc);
    }

    public String getDefaultTitle() {
        return title == null ? null : title.get(defaultLoc);
    }

    public String getDefaultName() {
        return name == null ? null : name.get(defaultLoc);
    }

    /**
     * Uses the same lookup on the no-reward maps, so a missing titleNR gives null even when title
     * has an entry.
     */
    public String getDefaultTitleNoReward() {
        return titleNR == null ? null : titleNR.get(defaultLoc);
    }

    public String getDefaultBodyNoReward() {
        return bodyNR == null ? null : bodyNR.get(defaultLoc);
    }

    public int getReward() {
        return reward;
    }

    public String getDefaultLoc() {
        return defaultLoc;
    }

    @Override
    public String toString() {
        return "AdSelfPromoDialogPart{" +
                "packageId='" + packageId + '\'' +
                "storeId='" + storeId + '\'' +
                ", defaultLoc='" + defaultLoc + '\'' +
                ", reward=" + reward +
                ", icon=" + icon +
                ", title=" + title +
                ", body=" + body +
                ", name=" + name +
                ", titleNR=" + titleNR +
                ", bodyNR=" + bodyNR +
                " " + super.toString() +
                "}";
    }
}
