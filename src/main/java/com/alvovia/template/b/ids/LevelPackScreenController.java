/*
 * Drives the level pack list screen. It keeps the pack list and a StatsCache of per-pack stars,
 * titles and lock state, and turns a row tap into playing, downloading, stopping a download or
 * opening a store page. The constructor loads the packs and cache, then registers itself with the
 * storage as pack listener and version listener; onHide removes both registrations. execute, the
 * Action callback, rebuilds the cache and the progress label. LevelPackRowBuilder reads the same
 * lists and cache to draw rows, so both classes must use the same row layout.
 */
package com.alvovia.template.b.ids;

import com.alvovia.coins.RewardManager;
import com.alvovia.common.Action;
import com.alvovia.common.AdConstants;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.crypto.TextNode;
import com.alvovia.core.BaseGame;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.PromoApplication;
import com.alvovia.template.levelpack.LevelPackItem;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.LevelPackScreen;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public abstract class LevelPackScreenController<L extends ILevel, LSD extends ILevelSD, G extends BaseGame> extends LevelPackScreen<G> implements Action {

    public LevelPackRowBuilder getRowBuilder() {
        // The builder is created on first use and kept, so it always holds this controller and the
        // storage returned at that time.
        if (rowBuilder==null) {
            rowBuilder = new LevelPackRowBuilder(getLevelPackStorage(), this);
        }
        return rowBuilder;
    }

    @Override
    public PromoApplication getGame() {
        return getLevelPackStorage();
    }

    public LevelPackScreenController(String activityLabel, G game) {
        super(activityLabel, game);
        // The packs and cache are built before the listeners are registered, so callbacks never
        // see a null list. getLevelPackStorage runs here during construction, before any subclass
        // constructor body, so its implementation must not rely on fields a subclass sets there.
        refreshLevelPacks(getLevelPackStorage().getDifficulty());
        getLevelPackStorage().unzipPendingLevelPacks();
        getLevelPackStorage().setLevelPackListener(this);
        getLevelPackStorage().addVersionListener(this);
    }

    @Override
    public void onHide() {
        // Undoes both registrations made in the constructor, so a hidden screen no longer gets
        // pack or version callbacks.
        getLevelPackStorage().setLevelPackListener(null);
        getLevelPackStorage().removeVersionListener(this);
        super.onHide();
    }

    private LevelPackRowBuilder rowBuilder;
    protected TextNode progressLabel;
    protected List<LevelPack> levelPacks;
    protected StatsCache<L, LSD> statsCache;

    public abstract LevelPackStorage getLevelPackStorage();

    /**
     * statsCache is created once and takes the mode of each call before it refreshes.
     */
    public void refreshLevelPacks(Integer mode) {
        // The list must be replaced before refreshCache, because the cache iterates this field; it
        // is a new list on every call.
        levelPacks = getLevelPackStorage().getLevelPacks2();
        if (statsCache == null) {
            statsCache = new StatsCache<>(mode);
        }
        // Later calls only swap the mode and rebuild the entries, so the StatsCache instance
        // handed out by getStatsCache stays the same.
        statsCache.starCount = mode;
        statsCache.refreshCache();
    }

    public StatsCache<L, LSD> getStatsCache() {
        return statsCache;
    }

    public void onRowClick(int position) {
        try {
            List<LevelPack> levelPacks2 = getLevelPacks(true);
            // Same promo-row test as LevelPackRowBuilder.fillRow, so a tap maps to the row that
            // was drawn there.
            if (getLevelPackStorage().getMoreLevelsLimit() > 0
                    && position > levelPacks2.size()
                    + (isShowingAll() ? getLevelPackStorage().countMoreLevelPacks() : 0)
                    - 1
                    ) {
                List<MoreLevelsInfo> moreLevelsInfos = getLevelPackStorage().getMoreLevelsInfos();
                MoreLevelsInfo moreLevelsInfo = moreLevelsInfos.get(position
                        - (levelPacks2.size()
                        + (isShowingAll() ? getLevelPackStorage().countMoreLevelPacks() : 0)
                        - 1)
                        - 1);
                String moreLevelsPackageId = moreLevelsInfo.getPackageId();
                // Reward registration and store opening have separate try blocks, so a failure in
                // the first still lets the store page open.
                try {
                    getLevelPackStorage().getAdConfig().getCoinWallet().waitForReward(moreLevelsPackageId, 0, null, AdConstants.PlacementId.MORE_LEVELS_LIST_BUTTON.getValue()
                            , RewardManager.RewardType.NOTHING);
                } catch (Exception e) {
                    LogDispatcher.getInstance().logError("FTDSmi2LikeLevelPacksActivity onClick bad moreLevelsPackageId:" + moreLevelsPackageId + " e: " + e, e);
                }
                try {
                    String moreLevelsStoreId = moreLevelsInfo.getStoreId();
                    getLevelPackStorage().getIdentity().openStore(moreLevelsStoreId);
                } catch (Exception e) {
                    LogDispatcher.getInstance().logError("FTDSmi2LikeLevelPacksActivity onClick bad moreLevelsPackageId:" + moreLevelsPackageId + " e: " + e, e);
                }
            } else if (position < 0 || position > levelPacks2.size()- 1) {
                getLevelCount();
                getLevelPackStorage().getDialogHandler().showSimpleDialog(getLevelPackStorage().localize("under_construction_dialog_title"), getLevelPackStorage().localize("this_level_will_come_soon"), null, getLevelPackStorage().localize("ok"));
            } else {
                LevelPack levelPack = levelPacks2.get(position);
                final int levelPackNumber = levelPack.getIdx() + 1;
                // Embedded packs need no download and go straight to the star-lock check.
                if (levelPack.getIdx() < getLevelPackStorage().getEmbeddedPackCount()) {
                    checkLevelPackUnlock(levelPack);
                } else {
                    String prefix = getLevelPackStorage().getPackPrefix();
                    String levelPackId = getLevelPackStorage().createLevelPackId(prefix, levelPackNumber);
                    // The checks run in order: not purchased offers a download;
                    // isLevelPackDownloaded2 leads to play; isLevelPackDownloaded offers to stop
                    // the download; anything else offers to download again.
                    if (!getLevelPackStorage().isPurchased(levelPackId)) {
                        showDownloadDialog(prefix, levelPackNumber, getLevelPackStorage().localize("download_level_pack"), getLevelPackStorage().format("do_you_want_to_download_level_pack_stars", "#" + levelPackNumber));
                    } else if (getLevelPackStorage().isLevelPackDownloaded2(levelPackId)) {
                        // The pack opens for play when isLevelPackLoaded reports false; when it
                        // reports true, the corrupted-pack dialog offers a fresh download.
                        if (!getLevelPackStorage().isLevelPackLoaded(levelPackId)) {
                            checkLevelPackUnlock(levelPack);
                        } else {
                            showDownloadDialog(prefix, levelPackNumber, getLevelPackStorage().localize("corrupted_level_pack"), getLevelPackStorage().localize("unable_to_load_level_pack"));
                        }
                    } else if (getLevelPackStorage().isLevelPackDownloaded(levelPackId)) {
                        Runnable cancelAction = new Runnable() {
                            @Override
                            public void run() {
                                // The state is checked again when the user confirms, because the
                                // download may have ended while the dialog was open.
                                if (getLevelPackStorage().isLevelPackDownloaded(levelPackId)){
                                    getLevelPackStorage().stopDownload(levelPackId);
                                }
                            }
                        };
                        getLevelPackStorage().getDialogHandler().showDialog(getLevelPackStorage().localize("break_download"), getLevelPackStorage().localize("levels_still_not_downloaded"), cancelAction, null, getLevelPackStorage().localize("yes"), getLevelPackStorage().localize("no"));
                    } else {
                        showDownloadDialog(prefix, levelPackNumber, getLevelPackStorage().localize("repeat_download"), getLevelPackStorage().localize("levels_not_downloaded_possible_problems"));
                    }
                }
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("onClick position:" + position + " e:" + e, e);
        }
    }
    /**
     * The yes action downloads just this one pack number; the no action is null, so declining does
     * nothing beyond closing the dialog.
     */
    protected void showDownloadDialog(final String prefix, final int levelPackNumber, String cur, String desc) {
        final Runnable yesAction = new Runnable() {
            @Override
            public void run() {
                List<Integer> numbers = new ArrayList<>();
                numbers.add(levelPackNumber);
                startDownload(prefix, numbers);
            }
        };
        getLevelPackStorage().getDialogHandler().showDialog(cur, desc, yesAction, null, getLevelPackStorage().localize("yes"), getLevelPackStorage().localize("no"));
    }

    public void startDownload(final String prefix, List<Integer> levelPackNumbers) {
        // Downloads start only when isAdFree returns true; otherwise the user is sent to the
        // no-connection message.
        if (getLevelPackStorage().isAdFree()) {
            try {
                if (getLevelPackStorage().isStoreAvailable()) {
                    List ids = new ArrayList<>();
                    // Each pack is queued, marked purchased and logged in turn. An exception stops
                    // the loop and skips addDownloads, but packs already handled stay marked
                    // purchased.
                    for (Integer levelPackNumber : levelPackNumbers) {
                        String levelPackId = getLevelPackStorage().createLevelPackId(prefix, levelPackNumber);
                        String downloadPath = getLevelPackStorage().buildDownloadUrl(levelPackId);
                        ids.add(getLevelPackStorage().downloadLevelPack(downloadPath, getLevelPackStorage().getServerInfoHolder(), levelPackId, "#" + levelPackNumber));
                        getLevelPackStorage().setPurchased(levelPackId);
                        getLevelPackStorage().getEventSink().logEventWithParams("PurchaseLevelPack", "levelPackId", levelPackId);
                    }
                    addDownloads(ids);
                    if (levelPackNumbers.size() > 1){
                    }
                } else {
                    getLevelCount();
                    getLevelPackStorage().navigateTo(getLevelPackStorage().localize("problems_with_file_storage"));
                }
            } catch (Exception e) {
                getLevelCount();
                LogDispatcher.getInstance().logError("cannot startDownload levelPackId "+levelPackNumbers+"! e: " + e, e);
                getLevelPackStorage().navigateTo(getLevelPackStorage().localize("problems_with_downloading"));
            }
        } else {
            getLevelCount();
            getLevelPackStorage().navigateTo(getLevelPackStorage().localize("no_internet_connection"));
        }
    }

    /**
     * Snapshot of one pack for one mode: the saved state is loaded once, and both the title and
     * the won stars are derived from it.
     */
    public class LevelPackStats<L extends ILevel, LSD extends ILevelSD> {
        LevelPackSD<LSD> sd;
        String text;
        int stars;

        LevelPackStats(String packId, Integer mode) {
            sd = getLevelPackStorage().loadLevelPackSD(packId, mode);
            text = getLevelPackStorage().getLevelPackTitle(packId, sd);
            stars = getLevelPackStorage().getWonStarsForData(packId, sd);
        }
    }

    /**
     * Caches a LevelPackStats per pack id for the mode in starCount, plus the sum of their stars.
     * Lookups for ids not in the map fall back to asking the storage directly for the same mode.
     */
    public class StatsCache<L extends ILevel,LSD extends ILevelSD> {
        Integer starCount;
        Map<String, LevelPackStats<L,LSD>> entries = new ConcurrentHashMap<>();
        /**
         * -1 means no refresh has run yet, so getTotalStars asks the storage instead.
         */
        int cachedStars = -1;

        StatsCache(Integer starCount) {
            this.starCount = starCount;
        }

        /**
         * Rebuilds from the controller's current levelPacks, which must be non-null. Each pack
         * loads its saved data once, so a refresh costs one load per pack.
         */
        public void refreshCache() {
            entries.clear();
            cachedStars = 0;
            for (LevelPack e : levelPacks) {
                String packId = e.getId();
                LevelPackStats stats = new LevelPackStats<L,LSD>(packId, starCount);
                cachedStars += stats.stars;
                entries.put(packId, stats);
            }
        }

        /**
         * Cached packs are checked against the cached total, for example 14 stars against a
         * threshold of 15 means locked. Uncached packs make the storage add up all pack stars
         * again.
         */
        public boolean isLocked(LevelPack e) {
            LevelPackStats stats = entries.get(e.getId());
            return stats != null ?
                    getLevelPackStorage().isLockedByStars(cachedStars, e)
                    : getLevelPackStorage().isLockedFor(e, starCount);
        }

        public String getText(String packId) {
            LevelPackStats stats = entries.get(packId);
            return stats != null ? stats.text : getLevelPackStorage().roundCompletedKey(packId, starCount);
        }

        public int getStars(String packId) {
            LevelPackStats stats = entries.get(packId);
            return stats != null ? stats.stars : getLevelPackStorage().getStarsForPackId(packId, starCount);
        }

        public int getTotalStars() {
            return cachedStars == -1 ? getLevelPackStorage().getTotalStars(starCount) : cachedStars;
        }

    }

    /**
     * Uses the total for the current difficulty, not the cache's mode. A pack is refused only when
     * it is star-locked and isReadyToPlay is false.
     */
    private void checkLevelPackUnlock(LevelPack e) {
        int can = getLevelPackStorage().getTotalStars(getLevelPackStorage().getDifficulty());
        if (getLevelPackStorage().isLockedByStars(can, e)
                && !getLevelPackStorage().isReadyToPlay()
                ) {
            getLevelCount();
            getLevelPackStorage().getDialogHandler().showSimpleDialog(getLevelPackStorage().localize("not_enough_stars")
                    , getLevelPackStorage().format("not_enough_stars_desc", e.getStarThreshold(), can)
                    , null
                    , getLevelPackStorage().localize("yes")
            );
        } else {
            LevelPackSD levelPackSD = getLevelPackStorage().loadLevelPackSD(e.getId(), getLevelPackStorage().getDifficulty());
            // A pack whose saved state reports all found is not started again.
            if (levelPackSD != null
                    && levelPackSD.isAllFound(getLevelPackStorage().getProgressCalculator())
                    ) {
                getLevelCount();
            } else {
                // The id is stored before navigating, because LevelPackRoundsScreen.onRoundsLoaded
                // loads the rounds for getCurrentLevelPackId.
                getLevelPackStorage().setCurrentLevelPackId(e.getId());
                if (getLevelPackStorage().isHowtoShowed()) {
                    startLevelPack();
                } else {
                    openLevelPackScreen();
                }
            }
        }
    }


    public abstract void startLevelPack();

    public abstract void getLevelCount();
    public abstract void openLevelPackScreen();

    /**
     * false returns the unfiltered field itself; true applies the storage's current filter item
     * through the pack store, or returns the unfiltered list when there is no store.
     */
    public List<LevelPack> getLevelPacks(boolean rowFilter) {
        List<LevelPack> filteredLevels;
        if (!rowFilter){
            filteredLevels = levelPacks;
        } else {
            LevelPackFilter filter = getLevelPackStorage().getLevelPackStore();
            filteredLevels = filter != null ? filter.filter(getLevelPackStorage().getFilteredLevelPack(), levelPacks) : levelPacks;
        }
        return filteredLevels;
    }


    public void updateProgress() {
        if (progressLabel != null) {
            // Shows earned against possible stars: for example, 17 stars with 10 packs of 3 stars
            // each reads "17/30".
            progressLabel.setText(statsCache.getTotalStars() + "/" + getLevelPackStorage().getUpdateCount() * getLevelPackStorage().getMaxStarsPerPack());
        }
    }

    /**
     * Only ALL and LESS_3_STARS add the placeholder rows after the packs; any other filter shows
     * matching packs alone.
     */
    public boolean isShowingAll() {
        LevelPackItem filter = getLevelPackStorage().getFilteredLevelPack();
        return filter == LevelPackStorage.LevelPackFilter.ALL || filter == LevelPackStorage.LevelPackFilter.LESS_3_STARS;
    }

    public boolean hasMoreLevels() {
        LevelPackItem filter = getLevelPackStorage().getFilteredLevelPack();
        return filter == LevelPackStorage.LevelPackFilter.ALL || filter == LevelPackStorage.LevelPackFilter.LESS_3_STARS;
    }

    @Override
    public void execute() {
        // Rebuilds for the current difficulty before updateProgress, so the label shows the new
        // totals.
        refreshLevelPacks(getLevelPackStorage().getDifficulty());
        getStarsPerRound();
        updateProgress();

    }
    public static long startTime = 0;
}
