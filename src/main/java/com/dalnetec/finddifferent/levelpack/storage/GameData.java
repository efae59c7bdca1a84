/*
 * Holds one configuration record that the program reads through getters: level pack counts,
 * purchase prices, server lists, update timing, ad thresholds and a link. An instance comes from
 * one of two places. The public no-argument constructor leaves every field at its default until it
 * is filled from serialized data. createInitial passes every argument straight to the private
 * constructor and marks the result as initial. Only the four update-scheduling fields can change
 * afterwards, through their setters. Lists and the map are held and returned as the same
 * references, so changes made through a getter's result show in the record.
 */
package com.dalnetec.finddifferent.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;

import java.util.List;
import java.util.Map;

public class GameData implements IMarkerGsonSerializable, IGameData {
	/**
	 * No constructor or setter in this class assigns these four fields. They stay 0 or null unless
	 * they are filled in from serialized data, and createInitial leaves them at those defaults
	 * too.
	 */
	private int availableLevelPacksCount;
	private int expectedLevelPacksCount;
	private Map<String,String> expectedUpdateDate;
	private List<Integer> starTreshold;

    //IAP
    private boolean useAdFree;
    private int adFreeCost;
    private int adFreePCost, adFreePPCost;

    private int contBttnDelay;
    private List<ServerInfo> downloadServers, statServers, rewardServers;
    /**
     * Marked transient, so it is left out of the serialized form. The initializer gives false to
     * any instance made through the no-argument constructor, and only the private constructor sets
     * it to true.
     */
    private transient boolean isInitial = false;

    private boolean showVGLogo;
    /**
     * newVerStoreId may be null, in which case getNewVerStoreId falls back to newVerId.
     */
    private String newVerId, newVerStoreId;
    private int maxMoreLevels;
    private List<MoreLevelsInfo> moreLevels;

    private long updateSleepPeriod;
    private List<ServerInfo> updateServers;
    /**
     * Hour bounds are stored as given: neither the constructor nor the setters check their range
     * or that min does not exceed max.
     */
    private int minUpdateHour, maxUpdateHour;

    private int group1AdsOffInstalls, group2AdsOffInstalls, group3AdsOffInstalls, group4AdsOffInstalls;
    private int minInterstitialDelay;

    private String privacyUrl;

	/**
	 * Leaves every field at its Java default (false, 0 or null) and isInitial false, ready for
	 * field-by-field filling from stored data.
	 */
	public GameData(){}
	/**
	 * Private, so createInitial is the only way to get an instance with isInitial set.
	 */
	private GameData(
            boolean useAdFree, int adFreeCost,
            int adFreePCost, int adFreePPCost,
			int contBttnDelay, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers
            , boolean showVGLogo, String newVerId, String newVerStoreId
            , int maxMoreLevels, List<MoreLevelsInfo> moreLevels
            , long updateSleepPeriod, List<ServerInfo> updateServers
            , int minUpdateHour, int maxUpdateHour
            , int group1AdsOffInstalls, int group2AdsOffInstalls, int group3AdsOffInstalls, int group4AdsOffInstalls
            , int minInterstitialDelay
            , String privacyUrl){
		// This is the only place the flag becomes true.
		isInitial = true;

        this.useAdFree = useAdFree;
        this.adFreeCost = adFreeCost;
        this.adFreePCost = adFreePCost;
        this.adFreePPCost = adFreePPCost;

        this.contBttnDelay = contBttnDelay;
		// Lists are kept by reference, not copied, so later changes the caller makes to them
		// appear in this record.
		this.downloadServers = downloadServers;
        this.statServers = statServers;
        this.rewardServers = rewardServers;

        this.showVGLogo = showVGLogo;
        this.newVerId = newVerId;
        this.newVerStoreId = newVerStoreId;
        this.maxMoreLevels = maxMoreLevels;
        this.moreLevels = moreLevels;
        this.updateSleepPeriod = updateSleepPeriod;
        this.updateServers = updateServers;
        this.minUpdateHour = minUpdateHour;
        this.maxUpdateHour = maxUpdateHour;

        this.group1AdsOffInstalls = group1AdsOffInstalls;
        this.group2AdsOffInstalls = group2AdsOffInstalls;
        this.group3AdsOffInstalls = group3AdsOffInstalls;
        this.group4AdsOffInstalls = group4AdsOffInstalls;
        this.minInterstitialDelay = minInterstitialDelay;

        this.privacyUrl = privacyUrl;
	}
	/**
	 * Static factory with the same parameter order as the private constructor. Arguments are
	 * forwarded unchanged, and no value is checked or defaulted.
	 */
	public static GameData createInitial(
            boolean useAdFree, int adFreeCost,
            int adFreePCost, int adFreePPCost,
            int contBttnDelay, List<ServerInfo> downloadServers, List<ServerInfo> statServers, List<ServerInfo> rewardServers
            , boolean showVGLogo, String newVerId, String newVerStoreId
            , int maxMoreLevels, List<MoreLevelsInfo> moreLevels
            , long updateSleepPeriod, List<ServerInfo> updateServers
            , int minUpdateHour, int maxUpdateHour
            , int group1AdsOffInstalls, int group2AdsOffInstalls, int group3AdsOffInstalls, int group4AdsOffInstalls
            , int minInterstitialDelay
            , String privacyUrl ){
		return new GameData(
                useAdFree, adFreeCost,
                adFreePCost, adFreePPCost,
                contBttnDelay, downloadServers, statServers, rewardServers
                , showVGLogo, newVerId, newVerStoreId
                , maxMoreLevels, moreLevels
                , updateSleepPeriod, updateServers
                , minUpdateHour, maxUpdateHour
                , group1AdsOffInstalls, group2AdsOffInstalls, group3AdsOffInstalls, group4AdsOffInstalls
                , minInterstitialDelay
                , privacyUrl );
	}

	/**
	 * Returns whatever deserialization put there; for a record from createInitial these values are
	 * 0 and null.
	 */
	public int getExpectedLevelPacksCount() {
		return expectedLevelPacksCount;
	}
	public Map<String, String> getExpectedUpdateDate() {
		return expectedUpdateDate;
	}

    public boolean isUseAdFree() {
        return useAdFree;
    }

    public int getAdFreeCost() {
        return adFreeCost;
    }

    public int getAdFreePCost() {
        return  adFreePCost;
    }
    public int getAdFreePPCost() {
        return adFreePPCost;
    }

    public int getContBttnDelay() {
		return contBttnDelay;
	}
	public int getAvailableLevelPacksCount() {
		return availableLevelPacksCount;
	}

    /**
     * Returns the stored list itself, so adding or removing entries through it changes this
     * record.
     */
    public List<ServerInfo> getDownloadServers() {
		return downloadServers;
	}
	public List<ServerInfo> getStatServers() {
		return statServers;
	}

    public List<ServerInfo> getRewardServers() {
        return rewardServers;
    }

    public boolean isShowVGLogo() {
        return showVGLogo;
    }

    public String getNewVerId() { return newVerId; }
    /**
     * Falls back to newVerId when no separate store id is set. With newVerStoreId null and
     * newVerId "a", the result is "a"; if both are null, the result is null.
     */
    public String getNewVerStoreId() { return newVerStoreId != null ? newVerStoreId : newVerId; }

	@Override
	public boolean isInitial() {
		return isInitial;
	}
	public List<Integer> getStarTreshold() {
		return starTreshold;
	}

    public int getMaxMoreLevels() { return maxMoreLevels; }
    public List<MoreLevelsInfo> getMoreLevels() {
        return moreLevels;
    }

    public long getUpdateSleepPeriod() {
        return updateSleepPeriod;
    }
    public List<ServerInfo> getUpdateServers() {
        return updateServers;
    }
    public int getMinUpdateHour() {
        return minUpdateHour;
    }
    public int getMaxUpdateHour() {
        return maxUpdateHour;
    }

    /**
     * These four setters are the only mutators, so the update schedule and its servers can be
     * replaced on an existing record.
     */
    public void setUpdateSleepPeriod(long updateSleepPeriod) {
        this.updateSleepPeriod = updateSleepPeriod;
    }

    public void setUpdateServers(List<ServerInfo> updateServers) {
        this.updateServers = updateServers;
    }

    public void setMinUpdateHour(int minUpdateHour) {
        this.minUpdateHour = minUpdateHour;
    }

    public void setMaxUpdateHour(int maxUpdateHour) {
        this.maxUpdateHour = maxUpdateHour;
    }
    public int getGroup1AdsOffInstalls() {
        return group1AdsOffInstalls;
    }

    public int getGroup2AdsOffInstalls() {
        return group2AdsOffInstalls;
    }

    public int getGroup3AdsOffInstalls() {
        return group3AdsOffInstalls;
    }

    public int getGroup4AdsOffInstalls() {
        return group4AdsOffInstalls;
    }

    public int getMinInterstitialDelay() {
        return minInterstitialDelay;
    }

    public String getPrivacyUrl() {
        return privacyUrl;
    }

    @Override
	public String toString() {
		// Lists every field, including the transient isInitial, and relies on each list's and
		// map's own toString for their contents.
		return "GameData{" +
				"availableLevelPacksCount=" + availableLevelPacksCount +
				", expectedLevelPacksCount=" + expectedLevelPacksCount +
				", expectedUpdateDate=" + expectedUpdateDate +
				", starTreshold=" + starTreshold +
				", useAdFree=" + useAdFree +
				", adFreeCost=" + adFreeCost +
				", adFreePCost=" + adFreePCost +
				", adFreePPCost=" + adFreePPCost +
				", contBttnDelay=" + contBttnDelay +
				", downloadServers=" + downloadServers +
				", statServers=" + statServers +
				", rewardServers=" + rewardServers +
				", isInitial=" + isInitial +
				", showVGLogo=" + showVGLogo +
				", newVerId=" + newVerId +
				", newVerStoreId=" + newVerStoreId +
				", maxMoreLevels=" + maxMoreLevels +
				", moreLevels=" + moreLevels +
				", updateSleepPeriod=" + updateSleepPeriod +
				", updateServers=" + updateServers +
				", minUpdateHour=" + minUpdateHour +
				", maxUpdateHour=" + maxUpdateHour +
				", group1AdsOffInstalls=" + group1AdsOffInstalls +
				", group2AdsOffInstalls=" + group2AdsOffInstalls +
				", group3AdsOffInstalls=" + group3AdsOffInstalls +
				", group4AdsOffInstalls=" + group4AdsOffInstalls +
				", minInterstitialDelay=" + minInterstitialDelay +
				", privacyUrl=" + privacyUrl +
				'}';
	}
}
