package com.alvovia.coins;

import java.util.Map;

/**
 * Receives only the rewards granted in one check, after they were saved. It is never given a null
 * or empty map.
 */
public interface RewardsAppliedListener {

    void onRewardsApplied(Map<String, RewardData.RewardAppData> _rewards);

}
