package com.alvovia.coins;

import com.alvovia.IMarkerGsonSerializable;

import java.util.Set;

/**
 * Snapshot of rewarded app ids and the count still waiting. It holds the set passed in, not a
 * copy.
 */
public class RewardCheckData implements IMarkerGsonSerializable {
    private Set<String> rewardedAppIds;
    private int waitingCount;

    public RewardCheckData(Set<String> rewardedAppIds, int waitingCount) {
        this.rewardedAppIds = rewardedAppIds;
        this.waitingCount = waitingCount;
    }

    public Set<String> getRewardedAppIds() {
        return rewardedAppIds;
    }

    public int getWaitingCount() {
        return waitingCount;
    }

    @Override
    public String toString() {
        return "RewardCheckData{" +
                "rewardedAppIds=" + rewardedAppIds +
                ", waitingCount=" + waitingCount +
                '}';
    }
}
