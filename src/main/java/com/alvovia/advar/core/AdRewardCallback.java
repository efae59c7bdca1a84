/*
 * Receives the reward amount earned at a placement.
 */
package com.alvovia.advar.core;

import com.alvovia.common.AdConstants.PlacementId;

public interface AdRewardCallback {
    void onReward(int reward, PlacementId placement);
}
