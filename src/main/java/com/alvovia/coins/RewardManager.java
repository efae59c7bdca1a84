package com.alvovia.coins;

import com.alvovia.advar.core.AnalyticsSink;

public interface RewardManager {

    /**
     * Apps that are only waiting still count as not rewarded.
     */
    boolean isNotRewarded(String _appId);

    int waitForReward(String _appId, int _reward, String _title, String _where, RewardType rewardType);

    void checkWaitingRewards();

    /**
     * Codes are what RewardAppData stores, so changing one changes how saved data maps back.
     * Labels are sent to analytics.
     */
    enum RewardType {
        UNKNOWN(-1, "unknown"), NOTHING(0, "nothing"), COINS(1, "coins"), ADS_OFF(2, "ads_off"), GAME_SPECIFIC(3, "game_specific");

        int code;
        String label;

        RewardType(int _code, String _label) {
            code = _code;
            label = _label;
        }

        public int getCode() {
            return code;
        }

        public String getLabel() {
            return label;
        }

        /**
         * _defaultType is returned as given, even when null.
         */
        public static RewardType fromCode(int _code, RewardType _defaultType) {
            for (RewardType rewardType : values()) {
                if (rewardType.getCode() == _code) {
                    return rewardType;
                }
            }
            return _defaultType;
        }
    }

    void setStatListener(AnalyticsSink _listener);

    RewardData getRewardData();

    int getRewardedCount();

}
