/*
 * Holds persisted player settings and progress: sound, rating-prompt count, completed games,
 * ads-off status and group, one-time confirmation and tutorial flags, and per-difficulty easy-mode
 * bits. Both constructors pass straight through to DefaultSTO. initDefault gives every field a
 * starting value, including a randomly drawn ads-off group. checkForUpgrade always reports false.
 * The easy-mode state packs one bit per difficulty into a single int, which isEasyFlagSet reads
 * and setEasyFlag updates.
 */
package com.dalnetec.finddifferent.persistence;

import com.dalnetec.finddifferent.GameConfig;
import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.persistent.DefaultSTO;

import java.util.Random;

public class CommonSTO extends DefaultSTO implements IMarkerGsonSerializable{

    public CommonSTO() {
        super();
    }

    public CommonSTO(String path, String name) {
        super(path, name);

    }

    /**
     * Returns false whatever the stored state.
     */
    @Override
    public boolean checkForUpgrade() {
        return false;
    }

    // Random group id in the range 1..ADS_OFF_GROUPS_COUNT
    private int generateSRBIGroupId(){
        // Seeds a new Random with the current time, then folds the result into
        // 1..ADS_OFF_GROUPS_COUNT; for example, nextInt 10 gives 10 % 4 + 1 = 3.
        return Math.abs(new Random(System.currentTimeMillis()).nextInt()) % ADS_OFF_GROUPS_COUNT + 1;
    }

    @Override
    public void initDefault() {
        soundOn = true;

        likeItRateItShownCount = 0;

        gamesCompleted = 0;

        // Assigned only here because there is no setter, so the group changes only when defaults
        // are reinitialised.
        groupIdAdsOff = generateSRBIGroupId();

        isAdsOff = false;

        isBadClicksNotified = false;

        wasHintConfirm = false;
        wasShowPictureConfirm = false;
        wasShowWatchVideoConfirm = false;

        // Zero clears the easy-mode bit for every difficulty.
        easyModeFlagsByDiff = 0;
        wasNotifyAboutEasyMode = false;

        tutorialShown = false;
    }

    public void reset() {

    }

    /**
     * Upper bound of the ads-off groups; generateSRBIGroupId draws from 1 up to this value.
     */
    public static final transient int ADS_OFF_GROUPS_COUNT = 4;

    private boolean soundOn;
    private int likeItRateItShownCount;
    private boolean isBadClicksNotified;

    private int groupIdAdsOff;
    private boolean isAdsOff;

    private int gamesCompleted;

    private boolean wasHintConfirm;
    private boolean wasShowPictureConfirm;

    // One bit per difficulty, indexed by the difficulty's value
    private int easyModeFlagsByDiff;
    private boolean wasNotifyAboutEasyMode;

    private boolean tutorialShown;
    private boolean wasShowWatchVideoConfirm;

    public boolean isSoundOn() {
        return soundOn;
    }

    public void setSoundOn(boolean soundOn) {
        this.soundOn = soundOn;
    }

    public int getLikeItRateItShownCount() {
        return likeItRateItShownCount;
    }

    public void setLikeItRateItShownCount(int likeItRateItShownCount) {
        this.likeItRateItShownCount = likeItRateItShownCount;
    }

    public boolean isBadClicksNotified() {
        return isBadClicksNotified;
    }

    public void setBadClicksNotified(boolean badClicksNotified) {
        isBadClicksNotified = badClicksNotified;
    }

    public boolean isAdsOff() {
        return isAdsOff;
    }

    public void setAdsOff(boolean adsOff) {
        isAdsOff = adsOff;
    }

    public int getGamesCompleted() {
        return gamesCompleted;
    }

    /**
     * The count only goes up, since there is no setter to lower or reset it.
     */
    public void incGamesCompleted() {
        this.gamesCompleted++;
    }

    public int getGroupIdAdsOff() {
        return groupIdAdsOff;
    }

    public boolean isWasHintConfirm() {
        return wasHintConfirm;
    }

    public void setWasHintConfirm(boolean wasHintConfirm) {
        this.wasHintConfirm = wasHintConfirm;
    }

    public boolean isWasShowPictureConfirm() {
        return wasShowPictureConfirm;
    }

    public void setWasShowPictureConfirm(boolean wasShowPictureConfirm) {
        this.wasShowPictureConfirm = wasShowPictureConfirm;
    }

    public boolean isEasyFlagSet(GameConfig.Difficulty diff){
        // Tests the bit at the difficulty's value: a value of 2 checks mask 1 << 2 = 4, so flags 5
        // (binary 101) give true.
        return (easyModeFlagsByDiff & (1 << diff.getValue().intValue())) != 0;
    }

    public void setEasyFlag(GameConfig.Difficulty diff, boolean value){
        // Setting ORs the bit in and clearing ANDs with its complement, so the other difficulties'
        // bits stay untouched; clearing value 0 from 5 leaves 4.
        if (value) {
            easyModeFlagsByDiff |= (1 << diff.getValue().intValue());
        }else{
            easyModeFlagsByDiff &= ~(1 << diff.getValue().intValue());
        }
    }

    public boolean isWasNotifyAboutEasyMode() {
        return wasNotifyAboutEasyMode;
    }

    public void setWasNotifyAboutEasyMode(boolean wasNotifyAboutEasyMode) {
        this.wasNotifyAboutEasyMode = wasNotifyAboutEasyMode;
    }

    public boolean isTutorialShown() {
        return tutorialShown;
    }

    public void setTutorialShown(boolean tutorialShown) {
        this.tutorialShown = tutorialShown;
    }

    public boolean isWasShowWatchVideoConfirm() {
        return wasShowWatchVideoConfirm;
    }

    public void setWasShowWatchVideoConfirm(boolean wasShowWatchVideoConfirm) {
        this.wasShowWatchVideoConfirm = wasShowWatchVideoConfirm;
    }
}
