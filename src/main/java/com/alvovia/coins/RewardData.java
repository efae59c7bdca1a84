package com.alvovia.coins;

import com.alvovia.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;

/**
 * Persisted reward state keyed by app id. An entry sits in waiting until it is confirmed, then
 * moves to rewarded.
 */
public class RewardData implements IMarkerGsonSerializable {

    private Map<String, RewardAppData> rewarded;
    private Map<String, RewardAppData> waiting;

    public RewardData() {
        rewarded = new HashMap<String, RewardAppData>();
        waiting = new HashMap<String, RewardAppData>();
    }

    public void waitForReward(String appId, int reward, String title, String where, RewardManager.RewardType rewardType) {
        // Replaces any existing waiting entry for the same app id.
        waiting.put(appId, new RewardAppData(reward, title, where, rewardType));
    }

    public void revertWait(String appId) {
        waiting.remove(appId);
    }

    /**
     * Unknown ids do nothing, so repeated calls for one id move it only once.
     */
    public void moveToRewarded(String appId) {
        RewardAppData value = waiting.remove(appId);
        if (value != null) {
            rewarded.put(appId, value);
        }
    }

    /**
     * Returns the live maps. Changes made through them are stored by the next save of this object.
     */
    public Map<String, RewardAppData> getRewarded() {
        return rewarded;
    }

    public Map<String, RewardAppData> getWaiting() {
        return waiting;
    }

    @Override
    public String toString() {
        return "RewardData{" +
                "rewarded=" + rewarded +
                ", waiting=" + waiting +
                '}';
    }

    public static class RewardAppData implements IMarkerGsonSerializable {
        int reward;
        String title;
        String where;
        /**
         * Kept as the numeric code, so the JSON holds an int. getRewardTypeE maps it back.
         */
        int rewardType;

        public RewardAppData(int reward, String title, String where, RewardManager.RewardType rewardType) {
            this.reward = reward;
            this.title = title;
            this.where = where;
            // rewardType must not be null.
            this.rewardType = rewardType.getCode();
        }

        public int getReward() {
            return reward;
        }

        public String getTitle() {
            return title;
        }

        public String getWhere() {
            return where;
        }

        public void setTitle(String _title) {
            title = _title;
        }

        public int getRewardType() {
            return rewardType;
        }

        /**
         * A code with no matching RewardType gives _defaultType.
         */
        public RewardManager.RewardType getRewardTypeE(RewardManager.RewardType _defaultType) {
            return RewardManager.RewardType.fromCode(getRewardType(), _defaultType);
        }
    }
}
