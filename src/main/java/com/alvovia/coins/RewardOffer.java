package com.alvovia.coins;

/**
 * One promoted app with its store link, icon and tracking id. rewardType holds a RewardType code.
 */
public class RewardOffer {

    private String appId;
    private String title;
    private int rewardType;
    private String where;
    private String iconUrl;

    String storeUrl;
    String trackingId;

    public RewardOffer(String _appId, String _title, int _rewardType, String _where, String _iconUrl, String _storeUrl, String _trackingId) {
        appId = _appId;
        title = _title;
        rewardType = _rewardType;
        where = _where;
        iconUrl = _iconUrl;
        storeUrl = _storeUrl;
        trackingId = _trackingId;
    }

    public int getRewardType() {
        return rewardType;
    }

    public String getAppId() {
        return appId;
    }

    public String getDisplayTitle() {
        // Falls back to the app id, so the result is null only if both are null.
        return title != null ? title : appId;
    }

    public String getWhere() {
        return where;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    public String getTrackingId() {
        return trackingId;
    }
}
