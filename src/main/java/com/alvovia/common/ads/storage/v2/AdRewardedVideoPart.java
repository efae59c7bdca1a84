/*
 * Adds an int reward to an AdPart, and toString prints the reward before the base fields.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;

public class AdRewardedVideoPart extends AdPart implements IMarkerGsonSerializable {

    private int reward;

    /**
     * Declares no empty constructor, so instances are created in code only through this full one.
     */
    public AdRewardedVideoPart(AdConstants.AdNetwork adType, String subType, String id, int weight, AdPartLoc loc, int minSdk, int maxSdk, int reward) {
        super(adType, subType, id, weight, loc, minSdk, maxSdk);
        this.reward = reward;
    }

    public int getReward() {
        return reward;
    }

    @Override
    public String toString() {
        return "AdRewardedVideoPart{" +
                "reward=" + reward +
                " " + super.toString() +
                "}";
    }
}
