/*
 * Maps pack numbers to pack ids, LevelPack objects, star totals and lock state, and counts
 * embedded, downloadable and not-yet-released packs. Ids come from createLevelPackId with
 * getPackPrefix, and each pack object is built again on demand from the abstract index-based
 * getters, so nothing is cached here. The star helpers feed locking, and unzipPendingLevelPacks
 * finishes downloads whose file is already on disk. LevelPackFilter lists the row filters the
 * controller checks.
 */
package com.alvovia.template.b.ids;

import com.alvovia.common.storage.IGameData;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.levelpack.DownloadInfo;
import com.alvovia.template.levelpack.LevelPackItem;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pack ids are built from a 1-based pack number, and pack indexes are 0-based. Indexes below
 * getEmbeddedPackCount are embedded packs; the rest, up to getUpdateCount, are downloadable.
 */
public abstract class LevelPackStorage<L extends ILevel,LSD extends ILevelSD,GD extends IGameData> extends com.alvovia.template.base.LevelPackManager<L,LSD,GD> {
    /**
     * Downloadable packs are those past the embedded ones: 12 updates with 4 embedded gives 8, and
     * never less than 0.
     */
    public int countPacksToDownload() {
        return Math.max(0, getUpdateCount() - getEmbeddedPackCount());
    }

    public int countMoreLevelPacks() {
        // Clamped at zero. For example, getExpectedLevelPacksCount of 20 with 12 updates gives 8.
        return Math.max(0, getExpectedLevelPacksCount() - getUpdateCount());
    }

    public int countLevelsNotDownloaded() {
        int count = 0;
        try {
            // Covers pack numbers embeddedCount + 1 up to getUpdateCount, for example 5 to 12. An
            // exception ends the loop early and returns the count so far.
            for (int i = 0; i < countPacksToDownload(); i++) {
                int levelPackNumber = getEmbeddedPackCount() + (i + 1);
                String levelPackId = createLevelPackId(getPackPrefix(), levelPackNumber);
                if (!isPurchased(levelPackId)) {
                    count++;
                }
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("hasLevelsForDownload e:" + e, e);
        }
        return count;
    }

    @Override
    public void registerInstance() {
        super.registerInstance();
    }

    @Override
    protected void loadLevelPacks(){}

    public String createLevelPackId(String prefix, int levelPackNumber) {
        // For example, prefix "pack" and number 3 give "pack_3"; parseLevelPackIndex must read
        // that number back.
        return prefix+"_"+levelPackNumber;
    }

    public abstract int getUpdateCount();

    /**
     * Returns a new list of getUpdateCount new LevelPack objects, in index order 0 to n-1.
     */
    public List<LevelPack> getLevelPacks2() {
        List<LevelPack> levelPacks = new ArrayList();
        for (int i = 0; i < getUpdateCount(); i++) {
            LevelPack e = getLevelPack(i);
            levelPacks.add(e);
        }
        return levelPacks;
    }

    public LevelPack getLevelPack(int idx) {
        // The id uses the 1-based number while the LevelPack keeps the 0-based index.
        String id = createLevelPackId(getPackPrefix(), idx+1);
        return new LevelPack(id, idx, getStarThresholdOf(idx), getStarsOf(idx));
    }
    public LevelPack getLevelPackById(String packId) {
        int idx = parseLevelPackIndex(packId);
        return getLevelPack(idx);
    }

    public abstract String getPackPrefix();

    public int parseLevelPackIndex(String packId) {
        // Converts the 1-based number in the id to a 0-based index, so "…_1" gives 0.
        int lastIndex = parseLevelNumber(packId) - 1;
        return lastIndex;
    }

    public abstract int getEmbeddedPackCount();

    public abstract int getStarThresholdOf(int index);

    public abstract int getStarsOf(int index);

    public abstract int getExpectedLevelPacksCount();

    public abstract Map<String, String> getUpdateDateTexts();

    public abstract int getMaxStarsPerPack();

    public abstract String getLevelPackTitle(String levelPackId, LevelPackSD<LSD> levelPackSD);

    public abstract String roundCompletedKey(String levelPackId, Integer mode);

    public boolean isLevelPackLoaded(String pack){
        return isLevelsMissing(pack);
    }


    @Override
    public boolean isEmbeddedLevelPack(String levelPackId){
        int idx = parseLevelPackIndex(levelPackId);
        // Also rejects negative indexes, so an id whose parsed number is below 1 never counts as
        // embedded.
        return idx >= 0 && idx < getEmbeddedPackCount();
    }

    @Override
    public int getStarsForPackId(String levelPackId, Integer mode) {
        int wonStars = 0;
        LevelPack levelPack = getLevelPackById(levelPackId);
        if (levelPack == null) {
            LogDispatcher.getInstance().logWarning("cannot find levelPack in getWonStars levelPackId:" + levelPackId
                    + " in " + getFilteredLevelPacks(true, false));
        } else {
            wonStars = getStarsForPack(levelPack, mode);
        }
        return wonStars;
    }

    public int getWonStarsForData(String levelPackId, LevelPackSD<LSD> levelPackSD) {
        int wonStars = 0;
        LevelPack levelPack = getLevelPackById(levelPackId);
        if (levelPack == null) {
            LogDispatcher.getInstance().logWarning("cannot find levelPack in getWonStars levelPackId:" + levelPackId
                    + " in " + getFilteredLevelPacks(true, false));
        } else {
            wonStars = getStarsForProgress(levelPack, levelPackSD);
        }
        return wonStars;
    }


    @Override
    public int getTotalStars(Integer mode) {
        int stars = 0;
        // Recomputes the stars for every released pack on each call, so its cost grows with
        // getUpdateCount.
        for (int i=0; i < getUpdateCount(); i++){
            String levelPackId = createLevelPackId(getPackPrefix(), i+1);
            stars += getStarsForPackId(levelPackId, mode);
        }
        return stars;
    }

    @Override
    public void resetRound() {
        // Clears the round position and saved data of every pack in every round mode; the single
        // commit at the end writes all changes together.
        for (Integer mode : getRoundIndexes()) {
            for (int i = 0; i < getUpdateCount(); i++) {
                String levelPackId = createLevelPackId(getPackPrefix(), i + 1);
                getPrefs().putInt(currentRoundKey(levelPackId, mode), 0);
                getPrefs().remove(savedDataKey(levelPackId, mode));
            }
        }
        getPrefs().commit();
    }

    public boolean isLockedFor(LevelPack e, Integer mode) {
        int can = getTotalStars(mode);
        return isLockedByStars(can, e);
    }

    public boolean isLockedByStars(int stars, LevelPack e) {
        // A null pack is never locked. Reaching the threshold exactly unlocks: 15 stars with a
        // threshold of 15 is unlocked.
        return e != null && stars < e.getStarThreshold();
    }


    public void unzipPendingLevelPacks() {
        LogDispatcher.getInstance().logInfo("checkForDownloadedAndNotUnzipped");
        try {
            for (int i = 0; i < countPacksToDownload(); i++) {
                int levelPackNumber = getEmbeddedPackCount() + (i + 1);
                String levelPackId = createLevelPackId(getPackPrefix(), levelPackNumber);
                // && binds tighter than ||, so this is true when isLevelPackDownloaded holds, or
                // when the pack is purchased and isLevelPackDownloaded2 is false.
                if (isLevelPackDownloaded(levelPackId)
                        || isPurchased(levelPackId)
                        && !isLevelPackDownloaded2(levelPackId)) {
                    DownloadInfo downloadInfo = getDownloadInfoByLevelPackId(levelPackId);
                    if (downloadInfo != null){
                        // Only a download whose target file exists is finished: its info is
                        // cleared first, then removeDownload runs with the record read before
                        // clearing.
                        if (new File(downloadInfo.distFile.file().getPath()).isFile()){
                            LogDispatcher.getInstance().logInfo("checkForDownloadedAndNotUnzipped->clearDownloadInfo levelPackId:" + levelPackId);
                            clearDownloadInfoByLevelPackId(levelPackId);
                            LogDispatcher.getInstance().logInfo("checkForDownloadedAndNotUnzipped->unzipDownloaded downloadInfo:" + downloadInfo);
                            removeDownload(downloadInfo);
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("checkForDownloadedAndNotUnzipped e:" + e, e);
        }
    }

    /**
     * Row filters for the pack list; in each constant the key and the label are the same string.
     */
    public enum LevelPackFilter implements LevelPackItem {
        ALL(0 ,"all","all"), LESS_3_STARS(1,"less3stars","less3stars"), EQUALS_0_STARS(2,"equals0stars","equals0stars")
        , EQUALS_1_STARS(3,"equals1stars","equals1stars"), EQUALS_2_STARS(4,"equals2stars", "equals2stars"), EQUALS_3_STARS(5,"equals3stars","equals3stars");
        int id;
        String filterKey;
        String label;

        @Override
        public String toString() {
            return label;
        }

        LevelPackFilter(int id, String filterKey, String label) {
            this.id = id;
            this.filterKey = filterKey;
            this.label = label;
        }

        public String getKey() {
            return filterKey;
        }

        /**
         * Linear search over the constants. An unmatched or null value returns null, so callers
         * must handle a missing filter.
         */
        public static LevelPackFilter fromKey(String value) {
            for (LevelPackFilter c : LevelPackFilter.values()) {
                if (c.getKey().equals(value)) {
                    return c;
                }
            }
            return null;
        }
    }

}
