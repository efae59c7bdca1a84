/*
 * Supplies the level-pack framework with this game's configuration, mostly by reading values from
 * the ExtendedConfig given to the constructor. For servers, star thresholds, update texts and pack
 * counts, values stored in the current version's game data take priority. The settings supply the
 * default when a stored value is null, or, for pack counts, when the stored value is smaller.
 * Progress, pack titles and star filters count levels whose difference is found under the current
 * difficulty, so their results follow that difficulty. createInitialGameData seeds new game data
 * from the settings and the default server lists. setGame must be called before onCoinsPurchase or
 * isAdsOffAppsAvailable, because both use the game.
 */
package com.dalnetec.finddifferent;

import com.dalnetec.finddifferent.GameConfig.Difficulty;
import com.dalnetec.finddifferent.GameConfig.ExtendedConfig;
import com.dalnetec.finddifferent.levelpack.storage.GameData;
import com.dalnetec.finddifferent.levelpack.storage.Level;
import com.dalnetec.finddifferent.levelpack.storage.LevelSD;
import com.dalnetec.finddifferent.screens.MainMenuScreen;
import com.dalnetec.finddifferent.screens.PromoGamesScreen;
import com.google.gson.reflect.TypeToken;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.AdConstants.ProviderChoice;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.request.ServerSource;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.core.Config;
import com.alvovia.screens.DialogManager;
import com.alvovia.template.b.ids.LevelPackStorage;
import com.alvovia.template.screens.LevelPackScreenBase;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.LevelPackItem;
import com.alvovia.template.levelpack.ProgressCalculator;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Levels;
import com.evbenix.template.PurchaseConstants;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The generic arguments bind the base class's level, saved-level and game-data types to Level,
 * LevelSD and GameData. The Gson type tokens below must name the same classes, or parsed data will
 * not match the casts used throughout.
 */
public class FindDifferentGameConfig extends LevelPackScreenBase<Level, LevelSD, GameData> {

    /**
     * Null until setGame is called. onCoinsPurchase and isAdsOffAppsAvailable dereference it.
     */
    private FindDifferentGame game;

    /**
     * Source of nearly every value here. It is set once in the constructor and is also handed out
     * as the platform services.
     */
    private ExtendedConfig settings;
    /**
     * Holds the easy, normal and hard values in that order and is returned as the round indexes.
     * Arrays.asList gives a fixed-size list, so callers cannot add or remove entries.
     */
    private List<Integer> difficultyLevels;

    public FindDifferentGameConfig(ExtendedConfig settings, Config config, com.alvovia.common.network.NetworkMonitor networkMonitor, com.alvovia.common.request.RequestDispatcher requestDispatcher, PermissionProvider permissionProvider) {
        this.settings = settings;
        setConfig(config);
        setNetworkMonitor(networkMonitor);
        setRequestDispatcher(requestDispatcher);
        setPermissionProvider(permissionProvider);

        this.difficultyLevels = Arrays.asList(Difficulty.EASY.getValue(), Difficulty.NORMAL.getValue(), Difficulty.HARD.getValue());
    }

    @Override
    public GameData createDefaultGameData() {
        // Default game data is the same as the initial data built from the settings, so both paths
        // start from identical values.
        return createInitialGameData();
    }

    public ExtendedConfig getSettings(){
        return settings;
    }

    public void setGame(FindDifferentGame game){
        this.game = game;
    }

    //app configuration
    public int getStarsCount() {
        return getSettings().getStarsCount();
    }

    @Override
    public int getMaxRounds() {
        return getSettings().getMaxRounds();
    }

    @Override
    public int getLevelCount() {
        return getSettings().getLevelCount();
    }

    @Override
    public int getRoundCount() {
        return getSettings().getRoundCount();
    }

    public int getRoundsPerLevel() {
        return getSettings().getRoundsPerLevel();
    }

    public ServerInfo getServerInfo() {
        // Builds a new selector on each call. The source prefers the stat servers stored in the
        // current game data and falls back to the single stat server from the settings only when
        // that list is null. An empty stored list is kept as it is.
        return new ServerSelector<>(new com.alvovia.common.request.ServerSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                GameData gameData = (GameData) getCurrentVersion().getGameData();
                List<ServerInfo> list = gameData.getStatServers();
                return list == null ?  getStatServerList() : list;
            }
        }).getSelected();
    }

    /**
     * Always exactly one entry, built from the settings' stat host, port, path and key.
     */
    private List<ServerInfo> getStatServerList() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(new ServerInfo(getSettings().getStatHost(), getSettings().getStatPort(), getSettings().getStatPath(), getSettings().getStatKey()));
        return list;
    }

    /**
     * Only createInitialGameData uses this list, to seed the settings servers in new game data.
     */
    private List<ServerInfo> getSettingsServerList() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(new ServerInfo(this.settings.getSettingsHost(), this.settings.getSettingsPort(), this.settings.getSettingsPath(), this.settings.getSettingsKey()));
        return list;
    }

    public int getCoinsPerRound() {
        return getSettings().getCoinsPerRound();
    }

    public int getCoinsPerStar() {
        return getSettings().getCoinsPerStar();
    }

    @Override
    public int getDefaultCoins() {
        return getSettings().getDefaultCoins();
    }

    /** Price of a hint in the play screen. */
    public int getHintPrice() {
        return getSettings().getHintPrice();
    }

    /** Price of showing the different picture. */
    public int getShowPicturePrice() {
        return getSettings().getShowPicturePrice();
    }

    /** Coins needed to skip a level. */
    public int getSkipPrice() {
        return getSettings().getSkipPrice();
    }

    public boolean isHowtoShown() {
        return getSettings().isHowtoShown();
    }

    /**
     * The argument order must match GameData.createInitial's parameter list. Positions given null
     * or 0 are left unset in the new data.
     */
    public GameData createInitialGameData() {
        return GameData.createInitial(getSettings().isUseAdFree(), getSettings().getAdFreeCost(), getSettings().getAdFreePCost(),
        getSettings().getAdFreePPCost(), getSettings().getContBttnDelay(),
        getDownloadServerList(), getStatServerList(), getSettingsServerList(), getSettings().isShowVGLogo(),
        null, null, 0, null, getSettings().getUpdateSleepPeriod(), getUpdateServerList(),
        getSettings().getMinUpdateHour(), getSettings().getMaxUpdateHour(),
        getSettings().getGroup1AdsOffInstalls(), getSettings().getGroup2AdsOffInstalls(), getSettings().getGroup3AdsOffInstalls(),
        getSettings().getGroup4AdsOffInstalls(), getSettings().getMinInterstitialDelay(), null);
    }

    @Override
    public Type getVersionType() {
        // A TypeToken subclass keeps the generic argument GameData at runtime, which Gson needs to
        // parse a GameVersion of this game's data rather than of a raw map.
        return new TypeToken<GameVersion<GameData>>(){}.getType();
    }

    @Override
    public Type parseLevelsType() {
        return new TypeToken<Levels<Level>>(){}.getType();
    }

    @Override
    public Type getLevelPackSDType() {
        return new TypeToken<LevelPackSD<LevelSD>>(){}.getType();
    }

    @Override
    public Type getGameDataType() {
        return new TypeToken<GameData>(){}.getType();
    }

    @Override
    public LevelSD toLevelSD(Level level) {
        // The saved record is sized by the level's item count, so a level with 5 items gets a
        // LevelSD built with 5.
        return new LevelSD(level.getItems().size());
    }

    @Override
    public List<ServerInfo> getServers() {
        // Search servers always come from the settings, as two entries in fixed order. Unlike the
        // download and update lists, nothing in the stored game data can replace them.
        List<ServerInfo> servers = new ArrayList<>();
        servers.add(new ServerInfo(getSettings().getSearchHost1(), getSettings().getSearchPort1(), getSettings().getSearchPath1(), getSettings().getSearchKey1()));
        servers.add(new ServerInfo(getSettings().getSearchHost2(), getSettings().getSearchPort2(), getSettings().getSearchPath2(), getSettings().getSearchKey2()));
        return servers;
    }

    /**
     * Two entries from the settings' remote host fields. They are used both as seed data and as
     * the fallback in getUpdateServerSource.
     */
    public List<ServerInfo> getUpdateServerList() {
        List<ServerInfo> list = new ArrayList<>();
        list.add(new ServerInfo(getSettings().getRemoteHost1(), getSettings().getRemotePort1(), getSettings().getRemotePath1(), getSettings().getRemoteKey1()));
        list.add(new ServerInfo(getSettings().getRemoteHost2(), getSettings().getRemotePort2(), getSettings().getRemotePath2(), getSettings().getRemoteKey2()));
        return list;
    }

    /**
     * Four entries in fixed order. They seed new game data and serve as the fallback when the
     * stored download list is null.
     */
    private List<ServerInfo> getDownloadServerList(){
        List<ServerInfo> list = new ArrayList<>();
        list.add(new ServerInfo(getSettings().getDownloadHost1(), getSettings().getDownloadPort1(), getSettings().getDownloadPath1(), getSettings().getDownloadKey1()));
        list.add(new ServerInfo(getSettings().getDownloadHost2(), getSettings().getDownloadPort2(), getSettings().getDownloadPath2(), getSettings().getDownloadKey2()));
        list.add(new ServerInfo(getSettings().getDownloadHost3(), getSettings().getDownloadPort3(), getSettings().getDownloadPath3(), getSettings().getDownloadKey3()));
        list.add(new ServerInfo(getSettings().getDownloadHost4(), getSettings().getDownloadPort4(), getSettings().getDownloadPath4(), getSettings().getDownloadKey4()));
        return list;
    }

    /**
     * Thresholds stored in the current game data take priority; without them the list from
     * getDefaultStarThresholds is used. An index past the end of the list gives 0 rather than throwing.
     */
    @Override
    public int getStarThresholdOf(int index) {
        GameData gameData = (GameData) getCurrentVersion().getGameData();
        List<Integer> treshold = gameData.getStarTreshold();
        if ( treshold == null ) {
            treshold = getDefaultStarThresholds();
        }
        // Example: with the defaults and an update count of 4, the list is [0, 1, 3, 5], so index
        // 2 gives 3 and index 4 gives 0.
        if (index >= treshold.size()){
            return 0;
        }
        return treshold.get(index);
    }

    /**
     * Starts with 0 and 1, then appends 2*(i+1)+1 until the list holds getUpdateCount entries.
     * When the update count is 2 or less, the loop bound is zero or negative and the list stays
     * [0, 1].
     */
    public List<Integer> getDefaultStarThresholds() {
        // The list is copied into an ArrayList because the list from Arrays.asList is fixed-size
        // and add would throw.
        List<Integer> treshold = new ArrayList<>(Arrays.asList(0, 1));
        int bound = treshold.size();
        for (int i = 0; i < getUpdateCount() - bound; i++) {
            treshold.add(2 * (i+1) + 1);
        }
        return treshold;
    }

    @Override
    public int getStarsOf(int idx) {
        // Every index yields 10; idx is ignored.
        return 10;
    }

    @Override
    public com.alvovia.common.request.ServerSource<ServerInfo> getDownloadServerSource() {
        // Unlike getServerInfo, this returns the source itself. The null check therefore runs each
        // time servers are requested and sees whatever game data is current at that moment.
        return new com.alvovia.common.request.ServerSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                GameData gameData = (GameData) getCurrentVersion().getGameData();
                List<ServerInfo> list = gameData.getDownloadServers();
                return list == null ?  getDownloadServerList() : list;
            }
        };
    }

    /**
     * Same pattern as getDownloadServers: stored update servers win, and null falls back to the
     * two servers from getUpdateServerList.
     */
    public com.alvovia.common.request.ServerSource<ServerInfo> getUpdateServerSource() {
        return new com.alvovia.common.request.ServerSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                GameData gameData = (GameData) getCurrentVersion().getGameData();
                List<ServerInfo> list = gameData.getUpdateServers();
                return list == null ?  getUpdateServerList() : list;
            }
        };
    }

    @Override
    public ProgressCalculator<LevelSD> getProgressCalculator() {
        // Progress is the share of saved levels whose difference is found in the current
        // difficulty, for example 3 found of 10 gives 0.3. An empty list gives 0 instead of
        // dividing by zero.
        return new ProgressCalculator<LevelSD>() {
            @Override
            public float calculateProgress(List<LevelSD> levelSDs) {
                int[] counts = calculateProgressCount(levelSDs);
                return counts[1] == 0 ? 0f : (float) counts[0] / (float) counts[1];
            }

            @Override
            public int[] calculateProgressCount(List<LevelSD> levelSDs) {
                int total = 0;
                int count = 0;
                for (LevelSD levelSD : levelSDs) {
                    // getDifficulty is read for each level, so the count reflects the difficulty
                    // in effect at call time.
                    count += levelSD.isDifferenceFound(getDifficulty()) ? 1 : 0;
                    total += 1;
                }
                // Index 0 is the found count and index 1 the total; calculateProgress relies on
                // this order.
                return new int[]{count, total};
            }
        };
    }

    @Override
    public boolean isUpdateAvailable() {
        return getSettings().isUpdateAvailable();
    }

    public int getTimeLimit() {
        return getSettings().getTimeLimit();
    }

    public int getBonusTime() {
        return getSettings().getBonusTime();
    }

    public int getPenaltyTime() {
        return getSettings().getPenaltyTime();
    }

    public boolean isDialogDismissed() {
        return getSettings().isDialogDismissed();
    }

    @Override
    public boolean isTestMode() {
        return false;
    }

    @Override
    public com.alvovia.template.levelpack.LevelPackFilter<LevelPackStorage.LevelPackFilter, LevelPack> getLevelPackStore() {
        return new com.alvovia.template.levelpack.LevelPackFilter<LevelPackStorage.LevelPackFilter, LevelPack>() {
            @Override
            public List<LevelPack> filter(LevelPackStorage.LevelPackFilter key, List<LevelPack> sourcePacks) {
                int stars = -1;
                // A null key returns the source list itself, not a copy, just as ALL does.
                if (key == null) {
                    return sourcePacks;
                }
                switch (key) {
                    case ALL:
                        return sourcePacks;
                    case LESS_3_STARS:
                        // Filters a copy so sourcePacks stays unchanged. Packs with 3 or more
                        // stars in the current difficulty are removed, which leaves packs with 0,
                        // 1 or 2 stars.
                        List<LevelPack> list = new ArrayList<>(sourcePacks);
                        Iterator<LevelPack> iterator = list.iterator();
                        while (iterator.hasNext()) {
                            LevelPack levelPack = iterator.next();
                            if (getStarsForPack(levelPack, getDifficulty()) >= 3) {
                                iterator.remove();
                            }
                        }
                        return list;
                    // The exact-star cases only set the target and break, so the shared filtering
                    // below does the work.
                    case EQUALS_0_STARS: stars = 0; break;
                    case EQUALS_1_STARS: stars = 1; break;
                    case EQUALS_2_STARS: stars = 2; break;
                    case EQUALS_3_STARS: stars = 3; break;
                }

                // Any key not matched above leaves stars at -1, and the source is returned
                // unfiltered.
                if (stars == -1) {
                    return sourcePacks;
                } else {
                    // Keeps only packs whose star count for the current difficulty equals the
                    // target. For example, EQUALS_2_STARS drops packs with 0, 1 or 3 stars.
                    List<LevelPack> list = new ArrayList<>(sourcePacks);
                    Iterator<LevelPack> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        LevelPack levelPack = iterator.next();
                        if (getStarsForPack(levelPack, getDifficulty()) != stars) {
                            iterator.remove();
                        }
                    }
                    return list;
                }
            }
        };
    }

    @Override
    public LevelPackItem findLevelPack(String key) {
        LevelPackStorage.LevelPackFilter filter = LevelPackStorage.LevelPackFilter.fromKey(key);
        // When fromKey gives null, ALL is returned instead, so this method itself never returns
        // null.
        return filter == null ? LevelPackStorage.LevelPackFilter.ALL : filter;
    }

    @Override
    public String roundCompletedKey(String id, Integer round) {
        // Loads the saved pack for this id and round, then reuses the title format, so the result
        // reads like "4/7".
        LevelPackSD levelPackSD = loadLevelPackSD(id, round);
        return getLevelPackTitle(id, levelPackSD);
    }

    @Override
    public String getLevelPackTitle(String id, LevelPackSD levelPackSD) {
        int total, count;
        // A pack with no saved levels shows "0/10". Otherwise the total is the number of saved
        // levels and the count is those found in the current difficulty.
        if (levelPackSD.getLevelsSavedData().size() == 0) {
            total = 10;
            count = 0;
        } else {
            count = 0;
            total = 0;
            // The cast is needed because the parameter is a raw LevelPackSD, whose list elements
            // would otherwise be plain objects.
            for (LevelSD levelData : (List<LevelSD>) levelPackSD.getLevelsSavedData()) {
                count += levelData.isDifferenceFound(getDifficulty()) ? 1 : 0;
                total += 1;
            }
        }
        return count + "/" + total;
    }

    @Override
    public int getStarsPerRound() {
        return getSettings().getStarsPerRound();
    }

    @Override
    public int getUpdateCount() {
        // Takes the larger of the settings value and the count stored in game data, so stored data
        // can raise the count but never lower it. For example, 5 and 8 give 8. This count also
        // sets the length of the default star thresholds.
        return Math.max(getAvailablePacksSetting(), ((GameData) getCurrentVersion().getGameData()).getAvailableLevelPacksCount());
    }

    @Override
    public int getExpectedLevelPacksCount() {
        // Same rule as getUpdateCount: the larger of the settings value and the stored count wins.
        return Math.max(getExpectedPacksSetting(), ((GameData) getCurrentVersion().getGameData()).getExpectedLevelPacksCount());
    }

    public int getAvailablePacksSetting() {
        return getSettings().getAvailablePacks();
    }

    public int getExpectedPacksSetting() {
        return getSettings().getExpectedLevelPacks();
    }

    @Override
    public Map<String, String> getUpdateDateTexts() {
        Map<String, String> expectedUpdateDate = ((GameData) getCurrentVersion().getGameData()).getExpectedUpdateDate();
        // A stored map wins. Only a null map falls back to the settings texts.
        return expectedUpdateDate == null ? getDefaultUpdateDateTexts() : expectedUpdateDate;
    }

    public Map<String, String> getDefaultUpdateDateTexts() {
        // The fallback holds only the "en" and "ru" keys, so lookups for other languages find
        // nothing.
        Map<String, String> map = new HashMap<>();
        map.put("en", getSettings().getTextEn());
        map.put("ru", getSettings().getTextRu());
        return map;
    }

    public boolean shouldHideAds() {
        // Either condition alone hides ads: the settings' ad-free flag, or MainMenuScreen
        // reporting that ads should not be shown.
        return getSettings().isAdFree() || !MainMenuScreen.shouldShowAds();
    }

    @Override
    public boolean isRatingAllowed() {
        return getSettings().isRateEnabled();
    }

    @Override
    public String getVersionName() {
        return getSettings().getVersionName();
    }

    public String getGameplayLabel() {
        return getSettings().getGameplayLabel();
    }

    @Override
    public int getMaxStarsPerPack() {
        // Fixed at 3 stars per pack, which matches the threshold used by the LESS_3_STARS filter
        // above.
        return 3;
    }

    /**
     * True when every difference of the pack is found in the mode; the pack list does not open
     * such a pack, and the end-of-pack screen does not offer it as the next one.
     */
    public boolean isPackFinished(String packId, Integer mode) {
        // A pack with no saved data gives null and counts as not finished. Otherwise isAllFound
        // gets the calculator built above, so the answer depends on the current difficulty.
        LevelPackSD<LevelSD> levelPackSD = loadLevelPackSD(packId, mode);
        return levelPackSD != null && levelPackSD.isAllFound(getProgressCalculator());
    }

    @Override
    public boolean cancel() {
        return getSettings().isTrainingMode();
    }

    public int getFreeCoins() {
        return getSettings().getFreeCoins();
    }

    public boolean isCoinsEnabled() {
        return getSettings().isCoinsEnabled();
    }

    public boolean hasPromoDialog() {
        return getSettings().hasPromoDialog();
    }

    @Override
    public PurchaseConstants.PurchaseType getPurchaseMode() {
        return getSettings().getPurchaseType();
    }

    @Override
    public int getAdInterval() {
        int frequency = getAdConfig().getVarData().getIngamePromoDlgFrequency();
        // A frequency of 0 from the ad config becomes Integer.MAX_VALUE - 1 instead of a zero
        // interval. Any other value, including a negative one, passes through unchanged.
        frequency = frequency == 0 ? Integer.MAX_VALUE - 1 : frequency;
        return frequency;
    }

    @Override
    public ProviderChoice getAdMode() {
        // The dialog type comes from the ad config's var data, and the settings' promo source is
        // passed along for fromValue to use.
        return ProviderChoice.fromValue(getAdConfig().getVarData().getIngamePromoDlgType(), getSettings().getPromoSource());
    }

    @Override
    public boolean isInterstitialReady() {
        return getSettings().isInterstitialReady();
    }

    public boolean isGameplayCounted() {
        return getSettings().isGameplayCounted();
    }

    public void onEnterScreen() {
    }

    /**
     * setGame must have been called first; otherwise game is null and this throws a
     * NullPointerException.
     */
    @Override
    public void onCoinsPurchase() {
        game.getStage().showScreen(new PromoGamesScreen(game), DialogManager.ShowMode.OVERLAY, true);
    }

    @Override
    public void onInAppPurchase() {

    }

    @Override
    public List<MoreLevelsInfo> getMoreLevelsInfos() {
        // Reads the current game data twice, once for the stored more-levels list and once for its
        // maximum, and lets chooseMoreLevelsInfo choose from them.
        return chooseMoreLevelsInfo(((GameData) getCurrentVersion().getGameData()).getMoreLevels(), ((GameData) getCurrentVersion().getGameData()).getMaxMoreLevels());
    }

    @Override
    public int getMoreLevelsLimit() {
        List<MoreLevelsInfo> infos = getMoreLevelsInfos();
        // A null choice counts as a limit of 0.
        return infos == null ? 0 : infos.size();
    }

    public boolean hasMoreLevelPacks() {
        return getSettings().hasMoreLevelPacks();
    }

    @Override
    public String getPackPrefix() {
        return getSettings().getPackPrefix();
    }

    @Override
    public AppInfoProvider getPlatformServices() {
        // The settings object doubles as the platform services provider.
        return this.settings;
    }

    public boolean isFullVersion2(){
        return this.settings.isFullVersionUnlocked();
    }

    /**
     * Ads can be turned off by installing promoted apps while this player's group asks for at
     * least one install; a target of 0 already counts as reached.
     */
    public boolean isAdsOffAppsAvailable() {
        // Reads the installs target from game, so setGame must come first.
        return game.getAdsOffInstallsForGroup() > 0;
    }

    /**
     * Ads can be turned off for power when the game data allows ad-free.
     */
    public boolean isAdsOffAvailable() {
        // Reads the current game data rather than the settings. Its starting value comes from the
        // settings' isUseAdFree through createInitialGameData.
        return ((GameData) getCurrentVersion().getGameData()).isUseAdFree();
    }

    @Override
    public boolean hasInAppPurchases() {
        return getSettings().hasInAppPurchases();
    }

    /**
     * Whether the rate dialog offers coins.
     */
    @Override
    public boolean isInputBlocked() {
        return getSettings().isRateRewarded();
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    /**
     * Played rounds after which the rate dialog shows.
     */
    @Override
    public int getRateGameplays() {
        return getSettings().getRateGameplays();
    }

    @Override
    public boolean isVirtualGame() {
        return getSettings().isVirtualGame();
    }

    /**
     * The game's id on the game server.
     */
    @Override
    public String getGameId() {
        return getSettings().getGameId();
    }

    @Override
    public boolean useConfigRequest() {
        return getSettings().useConfigRequest();
    }

    /**
     * Nothing to prepare: the getters fall back to the settings wherever the stored game data has
     * no value.
     */
    @Override
    public void initGameData() {
    }

    @Override
    public boolean useZipBase64() {
        return getSettings().useZipBase64();
    }

    @Override
    public String getResponseCharset() {
        // Fixed charset for responses; no setting changes it.
        return "UTF-8";
    }

    /** Server version the app is built with. */
    @Override
    public int getServerVersion() {
        return getSettings().getServerVersion();
    }

    /** Game version the app is built with. */
    @Override
    public int getGameVersion() {
        return getSettings().getGameVersion();
    }

    /** Level packs version the app is built with. */
    @Override
    public int getLevelPacksVersion() {
        return getSettings().getLevelPacksVersion();
    }

    /** The di flag until the game server sends one. */
    @Override
    public boolean isDefaultDi() {
        return getSettings().isDefaultDi();
    }

    /**
     * Packs shipped in the assets; they come first in the list.
     */
    @Override
    public int getEmbeddedPackCount() {
        return getSettings().getEmbeddedPackCount();
    }

    /**
     * The game id and the game version the app is built with, e.g. "fd1gdx_1".
     */
    public String getAppVersionTag() {
        return getGameId() + "_" + getGameVersion();
    }

    public boolean isRewardedEnabled() {
        return getSettings().isRewardedAdsEnabled();
    }

    @Override
    public List<Integer> getRoundIndexes() {
        // Returns the same fixed-size list on every call, so all callers share one instance.
        return difficultyLevels;
    }

    public ServerInfo getAdVarStatServerInfo() {
        // Same selection as getServerInfo, but the stored list comes from the ad config's var data
        // rather than from the game data.
        return new com.alvovia.common.request.ServerSelector<>(new com.alvovia.common.request.ServerSource<ServerInfo>() {
            @Override
            public List<ServerInfo> getServers() {
                List<ServerInfo> list = getAdConfig().getVarData().getAdVarStatServers();
                return list == null ? getAdVarStatServerList() : list;
            }
        }).getSelected();
    }

    public List<ServerInfo> getAdVarStatServerList() {
        List<ServerInfo> list = new ArrayList<>();
        // Always exactly one entry, built from the settings' ad-var stat fields.
        list.add(new ServerInfo(getSettings().getAdVarStatHost(), getSettings().getAdVarStatPort(), getSettings().getAdVarStatPath(), getSettings().getAdVarStatKey()));
        return list;
    }
}
