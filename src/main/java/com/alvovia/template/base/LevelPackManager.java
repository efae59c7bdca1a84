/*
 * Manages a game's level packs. It loads version state and the pack catalogue from preferences and
 * bundled assets, keeps per-pack progress in preferences, reads level data from embedded assets or
 * downloaded directories, and downloads and unpacks new packs. initServices runs loadVersions and
 * then loadLevelPacks; after that, isOnline, pack filtering and star counts can read
 * currentVersion and levelPacks2. Progress keys are built from the current pack id and difficulty,
 * so setCurrentLevelPackId and setDifficulty must be set before the round and saved-data calls.
 * Version checks and pack downloads go through the request dispatcher and finish in callbacks that
 * update shared fields and notify listeners.
 */
package com.alvovia.template.base;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.alvovia.data.ByteStripper;
import com.alvovia.common.Action;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.network.NetworkTypeCallback;
import com.alvovia.common.request.ResponseHandler;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.request.ServerSource;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.common.storage.GameVersion;
import com.alvovia.common.storage.IGameData;
import com.alvovia.common.storage.MoreLevelsInfo;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.crypto.KeyIndexer;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.AssetFiles;
import com.alvovia.template.PromoApplication;
import com.alvovia.template.b.ids.LevelPackScreenController;
import com.alvovia.template.levelpack.DownloadInfo;
import com.alvovia.template.levelpack.LevelPackFilter;
import com.alvovia.template.levelpack.LevelPackScreen;
import com.alvovia.template.levelpack.ProgressCalculator;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPack;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.LevelPacks;
import com.alvovia.template.levelpack.storage.Levels;
import com.alvovia.template.levelpack.storage.PFDLevelPack;
import com.alvovia.template.levelpack.storage.Round;
import com.alvovia.texture.TextureDecoder;
import com.alvovia.zip.ZipUtils;
import com.evbenix.template.BaseApplication;
import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class LevelPackManager<L extends ILevel, LSD extends ILevelSD, GD  extends IGameData> extends PromoApplication implements NetworkTypeCallback {
    /**
     * Static, so every instance shares it. requestVersionCheck increments it once per request and
     * passes the old value to getDownloadStatus, so each version request gets a different status
     * value.
     */
    protected static long requestCounter = 0;
    /**
     * The active pack catalogue, set by loadLevelPacks through setLevelPacks.
     * getFilteredLevelPacks returns this same instance when no filtering is asked for.
     */
    private LevelPacks levelPacks2;
    private List<Action> versionListeners;
    /**
     * Used as the round index in every progress key (current round, completion flag, saved data),
     * so each difficulty keeps separate progress.
     */
    private Integer difficulty;
    /**
     * Built by loadVersions from the built-in defaults alone. Nothing in this class reads it
     * afterwards.
     */
    private GameVersion<GD> pendingVersion;
    private GameVersion<GD> currentVersion;
    /**
     * Stays null until a server answer parses. onNetworkTypeChanged, checkVersion and
     * isUpdateAvailable all treat null as "not checked yet".
     */
    private GameVersion<GD> latestVersion;
    LevelPackScreen levelPackListener;
    /**
     * Always read from the bundled asset, never from preferences. isEmbeddedLevelPack uses it so a
     * stored catalogue cannot change which packs are looked up in assets.
     */
    private LevelPacks embeddedLevelPacks;
    private String currentLevelPackId = null;
    private boolean initialized = false;
    protected Random random;
    /**
     * Created lazily by getServerInfoHolder from getDownloadServerSource(). Download URLs are
     * built from it.
     */
    protected ServerSelector<ServerInfo> serverInfoHolder;

    /**
     * Returns true if initialized is set or if the subclass's cancel() returns true.
     */
    public boolean isReadyToPlay() {
        return initialized || cancel();
    }

    @Override
    public void registerInstance() {
        // The super call comes first. Then random is seeded from the clock, and the listener list
        // is created. Calling addVersionListener before this point would hit a null list. Once
        // random is non-null, getInfoFileName and getApplication switch to their other branch, so
        // file lookups depend on this having run.
        super.registerInstance();
        random = new Random(System.currentTimeMillis());
        versionListeners = new ArrayList<Action>();
    }

    @Override
    public void initPrefs() {
        super.initPrefs();
        createDownloadDirIfNeeded();
    }

    public void createDownloadDirIfNeeded() {
        try {
            // mkdirs on the local download directory. Any exception is only logged, so later
            // downloads may still fail when they write the zip.
            AssetFiles.getFileHandle(getDownloadDirName(), null).mkdirs();
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("cannot createDownloadDirIfNeed e:" + e, e);
        }
    }

    /**
     * loadVersions must run before loadLevelPacks because it sets currentVersion, which isOnline and the
     * version checks read.
     */
    @Override
    public void initServices() {
        loadVersions();
        loadLevelPacks();
    }

    @Override
    public boolean isOnline() {
        // Reads the di flag of currentVersion, so it throws until loadVersions has set
        // currentVersion.
        return currentVersion.isDi();
    }

    private long getLastVersionCheckTime() {
        // Time in milliseconds of the last version request. The default of 0 means that the first
        // check always passes the 30-second gap.
        return prefs.getLong("k_l_v_c_ontime", 0L);
    }

    private void setLastVersionCheckTime(long time) {
        // Written and committed at once, before any answer arrives, so failed requests also count
        // toward the throttle.
        this.prefs.putLong("k_l_v_c_ontime", time).commit();
    }

    @Override
    public void onNetworkTypeChanged(NetworkMonitor.NetworkType newStatus) {
        long lastCheckTime = getLastVersionCheckTime();
        LogDispatcher.getInstance().logInfo("FindTheChangesApplication networkStatusChanged newStatus:" + newStatus + " serverVersion:" + latestVersion);
        // Checks only when the new network type is usable, no server version has been received
        // yet, and more than 30 seconds have passed since the last request.
        if (getNetwork().isUsable(newStatus) && latestVersion == null && System.currentTimeMillis() - lastCheckTime > 30000L) {
            requestVersionCheck();
        }
    }

    public void checkVersion(boolean force) {
        long lastCheckTime = getLastVersionCheckTime();
        long elapsed = System.currentTimeMillis() - lastCheckTime;
        // With Java precedence this reads as ((latestVersion == null || force) && more than 30 s
        // elapsed) || more than 2 h elapsed. For example, force with a check 10 s ago does
        // nothing, while any call 3 h after the last check requests again.
        if ((latestVersion == null || force) && System.currentTimeMillis() - lastCheckTime > 30000L || elapsed > 7200000L) {
            if (getNetwork().isConnected()) {
                requestVersionCheck();
            } else {
                LogDispatcher.getInstance().logInfo("FindTheChangesApplication.checkVersion->!isOnline");
            }
        }
    }

    @Override
    public boolean isFullVersion() {
        // Without a stored flag, the result equals isTestMode().
        return prefs.getBoolean("full_version", isTestMode());
    }

    @Override
    public int getCurrentRound() {
        // Keyed by pack id and difficulty. Each pair starts at round 0.
        return getPrefs().getInt(currentRoundKey(getCurrentLevelPackId(), getDifficulty()), 0);
    }

    @Override
    public void setCurrentRound(int round) {
        getPrefs().putInt(currentRoundKey(getCurrentLevelPackId(), getDifficulty()), round).commit();
    }

    @Override
    public boolean isRoundCompleted() {
        // roundCompletedKey also embeds getCurrentRound(), so this checks only the flag for the
        // round that is current now.
        return getPrefs().getBoolean(roundCompletedKey(getCurrentLevelPackId(), getDifficulty()), false);
    }

    @Override
    public void markRoundCompleted() {
        getPrefs().putBoolean(roundCompletedKey(getCurrentLevelPackId(), getDifficulty()), true).commit();
    }

    @Override
    public void resetRound() {
        // For each round index, this zeroes the current round and deletes saved data for the
        // pack-less key, for every stored level pack and for every PFD pack. Completion flags and
        // purchases are left untouched. All the writes are committed once at the end.
        for (Integer round : getRoundIndexes()) {
            getPrefs().putInt(currentRoundKey(null, round), 0);
            getPrefs().remove(savedDataKey(null, round));
            // getFilteredLevelPacks(false, false) returns the stored catalogue unchanged, so
            // terminated and deprecated packs are reset too.
            for (LevelPack levelPack : getFilteredLevelPacks(false, false).getLevelPacks()) {
                getPrefs().putInt(currentRoundKey(levelPack.getId(), round), 0);
                getPrefs().remove(savedDataKey(levelPack.getId(), round));
            }
            List<PFDLevelPack> pfdPacks = getFilteredLevelPacks(false, false).getPfdPacks();
            if (pfdPacks != null) {
                for (PFDLevelPack pack : pfdPacks) {
                    getPrefs().putInt(currentRoundKey(pack.getId(), round), 0);
                    getPrefs().remove(savedDataKey(pack.getId(), round));
                }
            }
        }
        getPrefs().commit();
    }

    protected String currentRoundKey(String id, Integer round) {
        // A null id gives the pack-less form. For example, (null, 2) gives "current_round-2",
        // ("abc", null) gives "current_round_abc" and ("abc", 2) gives "current_round_abc-2".
        return id == null ? "current_round" + (round == null ? "" : "-" + round) :
                "current_round_" + id + (round == null ? "" : "-" + round);
    }

    /**
     * The key also embeds the value of getCurrentRound(), which is itself keyed by pack and
     * difficulty. So changing the current round switches which completion flag is read. For
     * example, pack "abc", current round 3 and difficulty 1 give "round_completed_abc_3-1".
     */
    private String roundCompletedKey(String id, Integer round) {
        // The null-id form has no separator before the current round. With round 0 and difficulty
        // 1 it gives "round_completed0-1".
        return id == null ?
                "round_completed" + getCurrentRound() + (round == null ? "" : "-" + round) :
                "round_completed_" + id + "_" + getCurrentRound() + (round == null ? "" : "-" + round);
    }

    public void setCurrentLevelPackId(String levelPackId) {
        this.currentLevelPackId = levelPackId;
    }

    public String getCurrentLevelPackId() {
        return currentLevelPackId;
    }

    public void setDifficulty(Integer difficulty) {
        this.difficulty = difficulty;
    }

    public Integer getDifficulty() {
        return difficulty;
    }

    public void addVersionListener(Action versionListener) {
        // Duplicates, as judged by equals, are ignored, so a listener runs at most once for each
        // version answer.
        if (!versionListeners.contains(versionListener))
            versionListeners.add(versionListener);
    }

    public void removeVersionListener(Action versionListener) {
        versionListeners.remove(versionListener);
    }

    private void loadVersions() {
        // Built only from the subclass defaults (server, game and level-pack versions, default di
        // and fresh game data).
        pendingVersion = new GameVersion<GD>();
        pendingVersion.setServerVersion(getServerVersion());
        pendingVersion.setGameVersion(getGameVersion());
        pendingVersion.setLevelPacksVersion(getLevelPacksVersion());
        pendingVersion.setDi(isDefaultDi());
        pendingVersion.setGameData(createDefaultGameData());
        // The version actually used. The level-pack version, di flag and game data come from
        // preferences ("lvl_packs_ver", "di", "gd"), and the subclass defaults are used where a
        // key is absent.
        GameVersion<GD> defautVersion = new GameVersion<GD>();
        defautVersion.setServerVersion(getServerVersion());
        defautVersion.setGameVersion(getGameVersion());
        defautVersion.setLevelPacksVersion(getStoredLevelPacksVersion());
        defautVersion.setDi(isShowingAll());
        defautVersion.setGameData(readGameData());
        setCurrentVersion(defautVersion);
        // initGameData runs only when the loaded game data reports that it is not initial, meaning
        // it came from a stored or server blob rather than createDefaultGameData, provided that
        // default reports initial.
        if (!getCurrentVersion().getGameData().isInitial()) {
            initGameData();
        }
    }

    protected void loadLevelPacks() {
        // The bundled catalogue is parsed twice: once as the fixed embedded reference and once,
        // when preferences hold nothing, as the active catalogue. The two are separate objects.
        String initialLevelPacksData = AssetFiles.readAssetUtf8("data/xml/level_packs.json");
        if (initialLevelPacksData == null) {
            LogDispatcher.getInstance().logWarning("while loadMyLevelPacks cannot load initialLevelPacksData");
            embeddedLevelPacks = new LevelPacks();
        } else
            embeddedLevelPacks = gson.fromJson(initialLevelPacksData, LevelPacks.class);
        // A catalogue stored under "lvl_packs" takes precedence over the bundled one. This class
        // never writes that key. A missing asset together with no stored blob leaves an empty
        // LevelPacks.
        String levelPacksDataBlob = getPrefs().getString("lvl_packs", null);
        LevelPacks loadedLevelPacks;
        if (levelPacksDataBlob == null) {
            if (initialLevelPacksData == null) {
                LogDispatcher.getInstance().logWarning("while loadMyLevelPacks 2 cannot load initialLevelPacksData");
                loadedLevelPacks = new LevelPacks();
            } else
                loadedLevelPacks = gson.fromJson(initialLevelPacksData, LevelPacks.class);
        } else
            loadedLevelPacks = gson.fromJson(levelPacksDataBlob, LevelPacks.class);
        setLevelPacks(loadedLevelPacks);
    }

    public GameVersion<GD> getCurrentVersion() {
        return currentVersion;
    }

    public void setCurrentVersion(GameVersion<GD> currentVersion) {
        this.currentVersion = currentVersion;
    }

    public GameVersion<GD> getLatestVersion() {
        return latestVersion;
    }

    public void setLatestVersion(GameVersion<GD> latestVersion) {
        this.latestVersion = latestVersion;
    }

    public LevelPacks getFilteredLevelPacks(boolean downloadedOnly, boolean filter) {
        LevelPacks tmp;
        // Despite the name, nothing here checks the disk. This keeps packs that are not
        // terminated, and deprecated ones only when purchased. The same rule applies to the PFD
        // list, and a null PFD list becomes an empty one.
        if (downloadedOnly) {
            List<LevelPack> filtered = new ArrayList<LevelPack>();
            for (LevelPack levelPack : levelPacks2.getLevelPacks()) {
                if (!levelPack.isTerminate()) {
                    if (!levelPack.isDeprecate()) {
                        filtered.add(levelPack);
                    } else {
                        if (isPurchased(levelPack.getId()))
                            filtered.add(levelPack);
                    }
                }
            }
            List<PFDLevelPack> filtereddfdPacks = new ArrayList<PFDLevelPack>();
            List<PFDLevelPack> pfdPacks = levelPacks2.getPfdPacks();
            if (pfdPacks != null) {
                for (PFDLevelPack levelPack : pfdPacks) {
                    if (!levelPack.isTerminate()) {
                        if (!levelPack.isDeprecate()) {
                            filtereddfdPacks.add(levelPack);
                        } else {
                            if (isPurchased(levelPack.getId()))
                                filtereddfdPacks.add(levelPack);
                        }
                    }
                }
            }
            tmp = new LevelPacks(filtered, filtereddfdPacks);
        } else tmp = levelPacks2;
        // Only the regular pack list goes through the LevelPackFilter. The PFD list is passed
        // through as copied. A null filter store leaves tmp unfiltered.
        if (filter) {
            LevelPackFilter levelPackStore = getLevelPackStore();
            if (levelPackStore != null) {
                // copy before filtering so the stored packs stay untouched
                if (tmp == levelPacks2) {
                    List<PFDLevelPack> filtereddfdPacks;
                    List<PFDLevelPack> pfdPacks = levelPacks2.getPfdPacks();
                    if (pfdPacks != null)
                        filtereddfdPacks = new ArrayList<PFDLevelPack>(pfdPacks);
                    else
                        filtereddfdPacks = new ArrayList<PFDLevelPack>();
                    tmp = new LevelPacks(new ArrayList<LevelPack>(levelPacks2.getLevelPacks()), filtereddfdPacks);
                }
                tmp.setLevelPacks(levelPackStore.filter(getFilteredLevelPack(), tmp.getLevelPacks()));
            }
        }
        return tmp;
    }

    public void setLevelPacks(LevelPacks levelPacks) {
        this.levelPacks2 = levelPacks;
    }

    private int getStoredLevelPacksVersion() {
        // Falls back to the built-in level-pack version when nothing is stored.
        return getPrefs().getInt("lvl_packs_ver", getLevelPacksVersion());
    }

    private boolean isShowingAll() {
        return getPrefs().getBoolean("di", isDefaultDi());
    }

    private GD readGameData() {
        String gameDataBlob = getPrefs().getString("gd", null);
        // Without a stored blob, this returns fresh default game data. A malformed blob is not
        // caught here, so the parse exception reaches loadVersions.
        return gameDataBlob == null ? createDefaultGameData() : (GD) gson.fromJson(gameDataBlob, getGameDataType());
    }

    public boolean isPurchased(String id) {
        // Unknown ids read as not purchased.
        return getPrefs().getBoolean(purchaseKey(id), false);
    }

    /**
     * A pack counts as downloaded only when its directory under the download dir exists and
     * contains the info file. That is the layout that removeDownload's unzip produces. A missing
     * download dir gives false.
     */
    public boolean isLevelPackDownloaded2(String levelPackId) {
        boolean exists = false;
        File downloadDir = AssetFiles.toFile(getDownloadDirName());
        if (downloadDir == null) {
            LogDispatcher.getInstance().logWarning("cannot getFilesDir to check isLevelPackExists");
            return false;
        }
        File levelPackDir = new File(downloadDir, levelPackId);
        if (levelPackDir.isDirectory()) {
            File infoFile = new File(levelPackDir, getInfoFileName());
            if (infoFile.isFile())
                exists = true;
        }
        return exists;
    }

    public String getInfoFileName() {
        // The name depends on whether random has been set by registerInstance. The same name is
        // used for both the downloaded and the embedded layouts, so both must be built with the
        // same state.
        return (random == null ? "txt" : "in") + "fo" + (random == null ? "/" : ".") + BaseApplication.reverseString((random == null ? "cod" : "nosj"));
    }

    public boolean isEmbeddedLevelPack(String levelPackId) {
        // A null id counts as embedded, which makes loadLevelPack read the info file at the asset
        // root. An id missing from the bundled catalogue, or one whose entry is not flagged
        // embedded, is treated as downloaded.
        boolean embedded = true;
        if (levelPackId != null) {
            LevelPack anyPack = embeddedLevelPacks.getAnyPack(levelPackId);
            if (anyPack == null || !anyPack.isEmbedded())
                embedded = false;
        }
        return embedded;
    }

    public boolean isLevelsMissing(String levelPackId) {
        // Loads and parses the whole pack to answer. The result is true when the pack cannot be
        // found, read or parsed.
        LevelsContainer<L> container = loadLevelPack(levelPackId);
        return container == null || container.levels == null;
    }

    protected String savedDataKey(String levelPackId, Integer round) {
        // Same scheme as currentRoundKey. For example, ("abc", 1) gives "lp_saved_data_abc-1", and
        // (null, null) gives "lp_saved_data".
        return levelPackId == null ? "lp_saved_data" + (round == null ? "" : "-" + round) :
                "lp_saved_data_" + levelPackId + (round == null ? "" : "-" + round);
    }

    public String getSavedData(String levelPackId, Integer round) {
        return getPrefs().getString(savedDataKey(levelPackId, round), null);
    }

    public boolean hasSavedData(String levelPackId, Integer round) {
        // Key presence only. An entry that exists but cannot be parsed still counts.
        return getPrefs().contains(savedDataKey(levelPackId, round));
    }

    public LevelPackSD<LSD> loadLevelPackSD(String levelPackId, Integer round) {
        LevelPackSD<LSD> lpSD;
        // Never returns null, so callers such as loadLevelPackRounds can call getLevelSD on the
        // result directly.
        String lpSDString = getSavedData(levelPackId, round);
        // A missing or corrupt entry gives a fresh empty LevelPackSD.
        if (lpSDString == null) {
            lpSD = new LevelPackSD<LSD>();
        } else {
            try {
                lpSD = gson.fromJson(lpSDString, getLevelPackSDType());
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("cannot parse lpSD in loadLevelPackSD for packId:" + levelPackId + " lpSD:" + lpSDString + " e:" + e, e);
                lpSD = new LevelPackSD<LSD>();
            }
        }
        return lpSD;
    }

    /**
     * The key comes from the current pack id and difficulty, not from lpSD. setCurrentLevelPackId and
     * setDifficulty must be set to the target pack and round before saving.
     */
    public void saveLevelPackSD(LevelPackSD<LSD> lpSD) {
        String lpSDString = gson.toJson(lpSD, getLevelPackSDType());
        LogDispatcher.getInstance().logWarning("saveLevelPackSD " + getCurrentLevelPackId() + " lpSD:" + lpSDString + " " + this);
        getPrefs().putString(savedDataKey(getCurrentLevelPackId(), getDifficulty()), lpSDString).commit();
    }

    public static byte[] decodeBytes(byte[] encoded) {
        // Base64 decoding via commons-codec.
        return org.apache.commons.codec.binary.Base64.decodeBase64(encoded);
    }

    public static byte[] decodeLevelPackBytes(byte[] bytes, String payload, String salt) throws IOException {
        // KeyIndexer turns payload and salt into two indexes. The Base64-decoded bytes are
        // shuffled in place with them, and stripBytes then returns the bytes that are used as the
        // decoded text.
        int[] ints = KeyIndexer.computeIndexes(payload, salt);
        int lvls = ints[0];
        int length = ints[1];
        byte[] md5bytes = LevelPackManager.decodeBytes(bytes);
        ServerSelector.shuffleBytes(md5bytes, lvls, length);
        return ByteStripper.stripBytes(md5bytes, lvls, length);
    }

    public LevelPackManager<L, LSD, GD>.LevelsContainer<L> loadLevelPack(String levelPackId) {
        String infoData;
        Levels<L> object;
        LevelsContainer<L> result;
        // Non-embedded packs are read from the download directory. Each missing piece (download
        // dir, pack dir, info file) is logged and gives null.
        if (!isEmbeddedLevelPack(levelPackId)) {
            File downloadDir = AssetFiles.toFile(getDownloadDirName());
            if (downloadDir == null) {
                LogDispatcher.getInstance().logWarning("cannot getFilesDir in loadLevelPack");
                return null;
            }

            File levelPackDir = new File(downloadDir, levelPackId);
            if (!levelPackDir.isDirectory()) {
                LogDispatcher.getInstance().logWarning("levelPackDir !isDirectory in loadLevelPack");
                return null;
            }

            File infoFile = new File(levelPackDir, getInfoFileName());
            if (!infoFile.isFile()) {
                LogDispatcher.getInstance().logWarning("infoFile !isFile in loadLevelPack");
                return null;
            }
            try {
                // When isInterstitialReady() is true, the bytes are decoded before parsing.
                // Otherwise the file is parsed directly as text.
                if (isInterstitialReady()) {
                    byte[] bytes = FileUtils.readFileToByteArray(infoFile);
                    // The start index depends on file size: 12 above 1024 bytes, otherwise 11.
                    // computeDecodeShift reads bytes 0 through this index, so the file must be
                    // longer than that.
                    int startIndex = bytes.length > 1024 ? 12 : 11;
                    try {
                        // The payload, salt and charset name each come from computeDecodeShift and
                        // chooseCharset with different offsets. Any failure in this chain,
                        // including an unknown charset name, drops to the plain-text fallback
                        // below.
                        String payload = LogDispatcher.getInstance().buildPayload(levelPackId, computeDecodeShift(bytes, startIndex), chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex), startIndex + 1));
                        String salt = chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex - 2), startIndex + 2);
                        String enc = chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex - 1), startIndex - 2);
                        infoData = new String(decodeLevelPackBytes(bytes, payload, salt), enc);
                        object = gson.fromJson(infoData, parseLevelsType());
                    } catch (Exception e) {
                        // fall back to the file read as plain text
                        infoData = FileUtils.readFileToString(infoFile);
                        try {
                            object = gson.fromJson(infoData, parseLevelsType());
                        } catch (Exception e3) {
                            // A pack that parses neither way gives null rather than a container
                            // with null levels.
                            return null;
                        }
                    }
                } else {
                    infoData = FileUtils.readFileToString(infoFile);
                    try {
                        object = gson.fromJson(infoData, parseLevelsType());
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("cannot fromJson infoData: " + infoData, e);
                        // In this branch a parse failure still returns a container whose levels
                        // are null, which callers check separately.
                        object = null;
                    }
                }
                // Downloaded packs carry their directory so that rounds can find level files next
                // to the info file.
                result = new LevelsContainer<L>(object, levelPackDir);
            } catch (IOException e) {
                LogDispatcher.getInstance().logError("cannot load infoData in loadLevelPack from file: " + infoFile.getPath(), e);
                return null;
            }
        } else {
            try {
                if (isInterstitialReady()) {
                    byte[] bytes = AssetFiles.loadAssetBytes(getApplication(), levelPackId == null ? getInfoFileName() :
                            (levelPackId + "/" + getInfoFileName()));
                    // Embedded packs use different thresholds: 11 above 2048 bytes, otherwise 10.
                    // The offsets passed for payload, salt and charset also differ from the
                    // downloaded branch, so the two layouts are not interchangeable.
                    int startIndex = bytes.length > 2048 ? 11 : 10;
                    try {
                        String payload = LogDispatcher.getInstance().buildPayload(levelPackId, computeDecodeShift(bytes, startIndex), chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex), startIndex));
                        String salt = chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex + 2), startIndex + 2);
                        String enc = chooseCharset(levelPackId, computeDecodeShift(bytes, startIndex - 1), startIndex + 2);
                        infoData = new String(decodeLevelPackBytes(bytes, payload, salt), enc);
                        object = gson.fromJson(infoData, parseLevelsType());
                    } catch (Exception e) {
                        // fall back to the asset read as plain text
                        infoData = AssetFiles.loadAssetText(getApplication(), levelPackId == null ? getInfoFileName() :
                                (levelPackId + "/" + getInfoFileName()));
                        try {
                            object = gson.fromJson(infoData, parseLevelsType());
                        } catch (Exception e3) {
                            return null;
                        }
                    }
                } else {
                    infoData = AssetFiles.loadAssetText(getApplication(), levelPackId == null ? getInfoFileName() :
                            (levelPackId + "/" + getInfoFileName()));
                    try {
                        object = gson.fromJson(infoData, parseLevelsType());
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("cannot fromJson infoData: " + infoData + " levelPackId: " + levelPackId, e);
                        object = null;
                    }
                }
                // Embedded packs have no directory, so their rounds get a null directory.
                result = new LevelsContainer<L>(object, null);
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("while loadLevelPack e:" + e, e);
                return null;
            }
        }
        return result;
    }

    private String getApplication() {
        // Asset base path passed to AssetFiles. Like getInfoFileName, it takes one form before
        // registerInstance sets random and another afterwards.
        return random == null ? "asset" : ("data/" + (random != null ? BaseApplication.reverseString("/skcap") : "/res"));
    }

    public static int computeDecodeShift(byte[] bytes, int startIndex) {
        // Starts from the match count of TextureDecoder.countMatches, then checks bytes 0 through
        // startIndex inclusive and may add one for each.
        int p = TextureDecoder.countMatches(bytes, startIndex);
        int l = 1024 - startIndex;
        int i = 0;
        do {
            if (bytes[i] % l == startIndex * 2 - 1 && bytes.length * 100 < bytes[i] % l + startIndex)
                p++;
        } while (++i <= startIndex);
        // Counts above 5 are raised by one, and the others are lowered by one. For example, 6
        // becomes 7, 5 becomes 4 and 0 becomes -1.
        return p > 5 ? p + 1 : p - 1;
    }

    public static String chooseCharset(String lvl, int payload, int p) {
        // The first matching test wins. For example, an id starting with "key" always gives
        // "UTF16". For ("abc", 2, 10): 2 is not above 20, but 2 is below the square root of 16
        // (4), so the result is "UTF8". The result is used as a charset name in new String, which
        // throws for a name the platform does not know.
        return (lvl != null && lvl.startsWith("key")) || payload > p * 2 ? "UTF16" :
                (lvl == null && payload > 16) || (lvl != null && payload < Math.pow(16, 0.5)) || payload % 16 < p ? "UTF8" :
                        (lvl != null && payload > 32) || payload < 0 || (lvl == null && payload > p + 32) ? "win1251" :
                                (lvl != null && lvl.length() > 64) ? "koi8-r" : "win1251";
    }

    public List<Round<L, LSD>> loadLevelPackRounds(String levelPackId, Integer round) {
        // The round parameter selects the saved-data entry (a difficulty index). It is not a level
        // index.
        LogDispatcher.getInstance().logInfo("loadLevelPackRounds levelPackId:" + levelPackId);
        LevelsContainer<L> levelsContainer = loadLevelPack(levelPackId);
        if (levelsContainer == null) {
            LogDispatcher.getInstance().logWarning("levelsContainer == null in loadLevelPackRounds for levelPackId:" + levelPackId);
            return null;
        }
        if (levelsContainer.levels == null) {
            LogDispatcher.getInstance().logWarning("levelsContainer.levels == null in loadLevelPackRounds for levelPackId:" + levelPackId);
            return null;
        }
        // Saved progress is loaded once for the whole pack and handed out per level.
        LevelPackSD<LSD> lpSD = loadLevelPackSD(levelPackId, round);
        List<Round<L, LSD>> rounds = new ArrayList<Round<L, LSD>>();
        int currentLevel = 0;
        for (L levelData : levelsContainer.levels.getLevels()) {
            // Levels are numbered from 0 in catalogue order. toLevelSD supplies the default that
            // getLevelSD can use when nothing is saved for that index.
            LSD levelSD = lpSD.getLevelSD(currentLevel, toLevelSD(levelData));
            Round<L, LSD> round1 = new Round<L, LSD>(currentLevel, levelData, levelsContainer.directory, levelSD);
            rounds.add(round1);
            currentLevel++;
        }
        return rounds;
    }

    public void setPurchased(String id) {
        // Committed immediately, so a purchase survives a crash right after it.
        prefs.putBoolean(purchaseKey(id), true).commit();
    }

    public boolean isStoreAvailable() {
        // Downloads go to local storage (getFileHandle), so that is the storage to check.
        return Gdx.files.isLocalStorageAvailable();
    }

    private String purchaseKey(String id) {
        // String concatenation, so a null id gives "null_purchase".
        return id + "_purchase";
    }

    private GameVersion<GD> parseGameVersion(String serverVersionString) {
        // Unchecked cast. The type comes from the subclass's getVersionType().
        return (GameVersion<GD>) gson.fromJson(serverVersionString, getVersionType());
    }

    protected void requestVersionCheck() {
        // Recorded before the request is sent, which throttles checkVersion and
        // onNetworkTypeChanged even when the request fails.
        setLastVersionCheckTime(System.currentTimeMillis());
        String url;
        // A config request goes to "config/<gameId>" and asks for a zipped Base64 body when
        // useZipBase64() is true. Otherwise the "hello" path is used. Both use serverInfoLoader to
        // pick the server.
        if (useConfigRequest()) {
            url = UrlBuilder.buildUrl(getPlatformServices().getServerUrl(), "config/" + getGameId()
                            + (useZipBase64() ? "?zipb64=true" : "")
                    , serverInfoLoader, getDownloadStatus(requestCounter++));
        } else {
            url = UrlBuilder.buildUrl(getPlatformServices().getServerUrl(), "hello"
                    , serverInfoLoader, getDownloadStatus(requestCounter++));
        }
        getRequestDispatcher().dispatch(url, createVersionCallback());
    }

    public ResponseHandler createVersionCallback() {
        return new ResponseHandler() {
            @Override
            public ResponseType getResponseType() {
                return ResponseType.STRING;
            }

            @Override
            public void onResponse(byte[] response) {

            }

            @Override
            public void onResponse(String response) {
                // A null answer marks the current server as failed and retries on the next one.
                // When none is left, the selector is reset and no further request is made.
                if (response == null) {
                    LogDispatcher.getInstance().logWarning("checkVersion postExecute response==null!!");
                    serverInfoLoader.markSelectedFailed();
                    if (serverInfoLoader.selectServer())
                        requestVersionCheck();
                    else
                        serverInfoLoader.reset(true);
                } else {
                    try {
                        // If the Base64 decode or unzip throws an IOException, it is only logged,
                        // and the raw response is parsed as is.
                        if (useZipBase64()) {
                            try {
                                byte[] bytes = org.apache.commons.codec.binary.Base64.decodeBase64(org.apache.commons.codec.binary.StringUtils.getBytesUtf8(response));
                                response = new String(ZipUtils.unzipBytes(bytes), getResponseCharset());
                                LogDispatcher.getInstance().logInfo("requestGameData postExecute useZipBase64 response:" + response);
                            } catch (IOException e) {
                                LogDispatcher.getInstance().logWarning("cannot useZipBase64 requestGameData e:" + e);
                            }
                        }

                        GameVersion<GD> serverGameVersion = parseGameVersion(response);

                        if (serverGameVersion == null) {
                            LogDispatcher.getInstance().logWarning("checkVersion gameVersion == null response:" + response);
                            return;
                        }
                        // An answer equal to the known latest version changes nothing and does not
                        // notify listeners.
                        if (latestVersion != null && latestVersion.isSame(serverGameVersion)) {
                            LogDispatcher.getInstance().logInfo("checkVersion already same:" + response + " vs " + latestVersion);
                            return;
                        }
                        setLatestVersion(serverGameVersion);
                        // Listeners are notified only after this succeeds. Any exception from
                        // parsing or applying returns before notification.
                        applyServerVersion();
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("checkVersion postExecute e:" + e + " response:" + response, e);
                        return;
                    }

                    try {
                        // Each listener is wrapped separately, so one failing listener does not
                        // stop the others.
                        for (Action v : versionListeners) {
                            try {
                                v.execute();
                            } catch (Exception e) {
                                LogDispatcher.getInstance().logError("while notify versionListener e:" + e, e);
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        };
    }

    public boolean isUpdateAvailable() {
        // Only the server and game version numbers are compared. A newer level-pack version alone
        // does not count as an update.
        return latestVersion != null && (
                currentVersion.getServerVersion() < latestVersion.getServerVersion() ||
                        currentVersion.getGameVersion() < latestVersion.getGameVersion()
        );
    }

    public void applyServerVersion() {
        // Requires latestVersion to be set, since its fields are read without a null check.
        // updateChecker can prepare before the change and refresh after it.
        if (updateChecker != null)
            updateChecker.beforeVersionApply();
        currentVersion.setDi(latestVersion.isDi());
        currentVersion.setGameData(latestVersion.getGameData());
        getPrefs().putBoolean("di", currentVersion.isDi());
        // Game data is stored only when present and not initial. Otherwise "gd" is removed, so the
        // next loadVersions falls back to defaults. Both writes and "di" are committed together.
        if (currentVersion.getGameData() != null && !currentVersion.getGameData().isInitial()) {
            String gameDataBlob = gson.toJson(currentVersion.getGameData(), getGameDataType());
            getPrefs().putString("gd", gameDataBlob);
        } else
            getPrefs().remove("gd");
        getPrefs().commit();
        if (updateChecker != null)
            if (updateChecker.needsRefresh())
                updateChecker.refresh();
    }

    public int getStarsForPackId(String currentLevelPackId, Integer currentRound) {
        // Looks the pack up in the catalogue of non-terminated packs, with deprecated ones kept
        // only when purchased. Other ids give 0 stars.
        LevelPack levelPack = getFilteredLevelPacks(true, false).getPack(currentLevelPackId);
        if (levelPack == null) {
            LogDispatcher.getInstance().logWarning("cannot find levelPack in getWonStars levelPackId:" + currentLevelPackId + " in " + getFilteredLevelPacks(true, false));
            return 0;
        }
        return getStarsForPack(levelPack, currentRound);
    }

    public int getStarsForPack(LevelPack levelPack, Integer currentRound) {
        if (levelPack == null) {
            LogDispatcher.getInstance().logWarning("cannot find levelPack in getWonStars levelPack==null in " + getFilteredLevelPacks(true, false));
            return 0;
        }
        // Uses the saved data for the given round index, which does not need to be the current
        // difficulty.
        LevelPackSD<LSD> levelPackSD = loadLevelPackSD(levelPack.getId(), currentRound);
        return getStarsForProgress(levelPack, levelPackSD);
    }

    public int getStarsForProgress(LevelPack levelPack, LevelPackSD<LSD> sd) {
        if (levelPack == null) {
            LogDispatcher.getInstance().logWarning("cannot find levelPack in getWonStars levelPack==null in " + getFilteredLevelPacks(true, false));
            return 0;
        }
        // A pack earns stars only once its saved data counts as completed for the pack's level
        // count. Missing or incomplete progress gives 0.
        if (sd == null || !sd.isCompleted(levelPack.getLevelCount()))
            return 0;
        return AssetFiles.starsForProgress(sd.getProgress(getProgressCalculator()));
    }

    public int getTotalStars(Integer currentRound) {
        int ret = 0;
        // Sums over regular packs only. PFD packs never count toward the total.
        for (LevelPack levelPack : getFilteredLevelPacks(true, false).getLevelPacks()) {
            ret += getStarsForPack(levelPack, currentRound);
        }
        return ret;
    }

    @Override
    public String getPrefsName() {
        // Virtual games get a per-game name. Other games share one name built from the version
        // name.
        return isVirtualGame() ? "vg_tmpl_" + getGameId() : getVersionName() + "_preferences_game_prefs.xml";
    }

    public void setLevelPackListener(LevelPackScreen levelPackListener) {
        this.levelPackListener = levelPackListener;
    }

    /**
     * Forgets the pack's download, so a later answer is dropped as stopped, and reports it to the
     * listener.
     */
    public void stopDownload(String levelPackId) {
        // A null result means the pack had no download in progress, and the listener is not told.
        DownloadInfo downloadInfo = clearDownloadInfoByLevelPackId(levelPackId);
        if (downloadInfo == null) {
            LogDispatcher.getInstance().logInfo("stopDownload downloadInfo == null levelId:" + levelPackId);
        } else {
            if (hasActiveListener())
                levelPackListener.updateDownload(downloadInfo);
        }
    }

    public String buildDownloadUrl(String levelPackId) {
        // Always uses getServerInfoHolder(), so the server chosen there decides the host.
        // startTime is incremented for each URL built.
        return UrlBuilder.buildUrl("", "" + levelPackId, getServerInfoHolder(), getDownloadStatus(LevelPackScreenController.startTime++));
    }

    public DownloadInfo downloadLevelPack(String downloadUrl, ServerSelector serverSelector, String levelPackId, String type) throws Exception {
        final String dstName = levelPackId + ".zip";
        // A random request id keys this download. Each retry makes a new DownloadInfo with a new
        // id, and only the first one is returned to the caller.
        final long requestId = random.nextLong();
        FileHandle dstFile = AssetFiles.getFileHandle(getDownloadDirName(), dstName);
        // The download is registered before the request goes out: the callback matches its
        // response to a registered download through requestId, and a response for an id that is
        // not registered, or was removed, is logged and dropped.
        DownloadInfo downloadInfo = new DownloadInfo(levelPackId, requestId, dstFile);
        addDownload(downloadInfo);
        getRequestDispatcher().dispatch(downloadUrl, new ResponseHandler() {
            @Override
            public ResponseType getResponseType() {
                return ResponseType.BYTES;
            }

            @Override
            public void onResponse(byte[] response) {
                long receivedID = requestId;
                if (response == null) {
                    if (getDownloadInfo(receivedID) == null) {
                        LogDispatcher.getInstance().logWarning(" downloadInfo == null receivedID:" + receivedID + " not my download?");
                    } else {
                        // Retries only if this request is still registered (not stopped), by
                        // moving to the next server. The retry URL comes from buildDownloadUrl,
                        // which reads getServerInfoHolder() rather than serverSelector.
                        serverSelector.markSelectedFailed();
                        if (serverSelector.selectServer()) {
                            try {
                                String retryUrl = buildDownloadUrl(levelPackId);
                                downloadLevelPack(retryUrl, serverSelector, levelPackId, type);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // With no server left, the selector is reset and the download ends
                            // without telling the listener.
                            serverSelector.reset(true);
                        }
                    }
                } else {
                    DownloadInfo downloadInfo = getDownloadInfo(receivedID);
                    if (downloadInfo == null) {
                        LogDispatcher.getInstance().logWarning(" downloadInfo == null receivedID:" + receivedID + " not my download or stopped?");
                    } else {
                        boolean fileSaved;
                        try {
                            // The zip is written under the pack id name in the download directory.
                            // If writing fails, nothing is unzipped.
                            FileUtils.writeByteArrayToFile(downloadInfo.distFile.file(), response);
                            fileSaved = true;
                        } catch (Exception e) {
                            LogDispatcher.getInstance().logError("!fileSaved downloadInfo:" + downloadInfo + " e:" + e, e);
                            fileSaved = false;
                        }
                        if (fileSaved) {
                            // Unzips the saved zip into the download directory and notifies the
                            // listener.
                            removeDownload(downloadInfo);
                        }
                    }
                }
            }

            @Override
            public void onResponse(String response) {

            }
        });
        return downloadInfo;
    }

    /**
     * Unzips the downloaded zip into the download directory, deletes the zip and reports success
     * to the listener. An unzip failure is reported through the listener's removeDownload instead.
     * A missing target file or download dir is only logged.
     */
    public void removeDownload(DownloadInfo downloadInfo) {
        try {
            FileHandle distFile = downloadInfo.distFile;
            if (distFile == null) {
                LogDispatcher.getInstance().logWarning("cannot find URI for received file:"+downloadInfo);
            } else {
                File downloadDir = AssetFiles.toFile(getDownloadDirName());
                if (downloadDir == null) {
                    LogDispatcher.getInstance().logWarning("cannot getFilesDir to unzip there recived file:" + distFile.path());
                } else {
                    File zippedFile = new File(distFile.file().getPath());
                    if (!zippedFile.isFile()) {
                        LogDispatcher.getInstance().logWarning("!zippedFile.isFile() downloadInfo:"+downloadInfo + " zippedFile:" + zippedFile + " exists:" + zippedFile.exists() + " isFile:" + zippedFile.isFile() + " isDir:" + zippedFile.isDirectory());
                    } else {
                        try {
                            // The archive is expected to hold the pack directory with its info
                            // file, which is what isLevelPackDownloaded2 and loadLevelPack look
                            // for.
                            ZipUtils.unzip(zippedFile, downloadDir);
                            if (!AssetFiles.deleteFileIfExists(zippedFile))
                                LogDispatcher.getInstance().logWarning("cannot delete recived file:" + zippedFile.getPath());
                            if (hasActiveListener())
                                levelPackListener.addDownload(downloadInfo);
                        } catch (IOException e) {
                            LogDispatcher.getInstance().logError("cannot unzip recived file:" + zippedFile.getPath() + " into " + downloadDir.getPath(), e);
                            try {
                                if (hasActiveListener())
                                    levelPackListener.removeDownload(downloadInfo);
                            } catch (Exception e2) {
                                LogDispatcher.getInstance().logError("cannot unzip !levelNotDownloaded recived file:" + zippedFile.getPath() + " into " + downloadDir.getPath(), e);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("file downloaded but exception:" + e, e);
        }
    }

    public boolean hasActiveListener() {
        // The listener is used only while it is set and not disposed, so callbacks that finish
        // after the screen closes do not reach it.
        return levelPackListener != null && !levelPackListener.isDisposed();
    }

    public abstract boolean isVirtualGame();

    public abstract String getGameId();

    public abstract boolean useConfigRequest();

    public abstract List<MoreLevelsInfo> getMoreLevelsInfos();

    public abstract int getMoreLevelsLimit();

    public abstract LSD toLevelSD(L levelData);

    public abstract void initGameData();

    public abstract boolean useZipBase64();

    public abstract String getResponseCharset();

    public abstract List<Integer> getRoundIndexes();

    public abstract GD createDefaultGameData();

    public abstract boolean cancel();

    public abstract int getServerVersion();

    public abstract int getGameVersion();

    public abstract int getLevelPacksVersion();

    public abstract boolean isDefaultDi();

    public abstract Type getVersionType();

    public abstract Type parseLevelsType();

    public abstract Type getLevelPackSDType();

    public abstract Type getGameDataType();

    public abstract ServerSource<ServerInfo> getDownloadServerSource();

    public abstract ProgressCalculator<LSD> getProgressCalculator();

    public ServerSelector<ServerInfo> getServerInfoHolder() {
        // Created on first use, and the same selector is reused afterwards, so failures marked on
        // it carry over between downloads.
        if (serverInfoHolder == null)
            serverInfoHolder = new ServerSelector<ServerInfo>(getDownloadServerSource());
        return serverInfoHolder;
    }

    public int parseLevelNumber(String levelNumber) {
        int number = 0;
        // The number comes from the last underscore-separated part. For example, "pack_12" gives
        // 12, "12" gives 0 because there is only one part, and "pack_x" gives 0 and logs the parse
        // error.
        String[] parts = levelNumber.split("_");
        if (parts.length > 1) {
            try {
                number = Integer.parseInt(parts[parts.length - 1]);
            } catch (Exception e) {
                LogDispatcher.getInstance().logError("getLevelNumber levelId:" + levelNumber + " e:" + e, e);
            }
        }
        return number;
    }

    protected List<MoreLevelsInfo> chooseMoreLevelsInfo(List<MoreLevelsInfo> moreLevelsInfos, int moreLevelsLimit) {
        // Returns null, not an empty list, when no entry qualifies.
        List<MoreLevelsInfo> result = null;
        if (moreLevelsInfos != null) {
            for (MoreLevelsInfo info : moreLevelsInfos) {
                String promoPackageName = info.getPackageId();
                // Only entries with a package id whose app is not installed and has not yet been
                // rewarded are kept. An exception for one entry is logged and only that entry is
                // skipped.
                if (promoPackageName != null && !promoPackageName.isEmpty() && !isAppInstalled(promoPackageName)) {
                    try {
                        if (getAdConfig().getCoinWallet().isNotRewarded(promoPackageName)) {
                            if (result == null)
                                result = new ArrayList<MoreLevelsInfo>();
                            result.add(info);
                            // The check runs after adding, so a limit of 0 or 1 still returns one
                            // entry.
                            if (result.size() >= moreLevelsLimit)
                                return result;
                        }
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("FTCGameLikeApplication chooseMoreLevelsInfo moreLevelsInfos:" + moreLevelsInfos + " packageId:" + promoPackageName + " e:" + e, e);
                    }
                }
            }
        }
        return result;
    }

    /**
     * Inner class, so each container is tied to a manager instance. Its own L shadows the outer
     * type parameter. The directory is null for embedded packs.
     */
    protected class LevelsContainer<L extends ILevel> {
        public Levels<L> levels;
        public File directory;

        public LevelsContainer(Levels<L> levels, File levelPackDir) {
            this.levels = levels;
            this.directory = levelPackDir;
        }
    }
}
