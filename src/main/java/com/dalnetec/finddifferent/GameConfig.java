package com.dalnetec.finddifferent;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.graphics.Color;
import com.alvovia.common.AdConstants.LoadMode;
import com.alvovia.common.AdConstants.ProviderChoice;
import com.alvovia.common.AdConstants.ProviderKind;
import com.alvovia.common.AdConstants.RenderEngine;
import com.alvovia.common.AppInfoProvider;
import com.evbenix.template.PurchaseConstants;

/**
 * The game's settings and the small types the game and its screens share.
 */
public class GameConfig {

    /**
     * Tint of the dimmed layer behind dialogs and overlays.
     */
    public static Color overlayColor = new Color(0f, 0f, 0f, 0.6f);

    /**
     * Game difficulty. Its value keys the progress ("mode") and indexes a level's items, the saved
     * difference states and the easy-mode bits.
     */
    public enum Difficulty {
        EASY(0), NORMAL(1), HARD(2);

        private final Integer value;

        Difficulty(int value) {
            this.value = value;
        }

        public Integer getValue() {
            return value;
        }
    }

    /**
     * Events that play a sound.
     */
    public enum GameEvent {
        CLICK_BUTTON, ITEM_FOUND, CLICK_WRONG, CLICK_PENALTY, LEVEL_COMPLETE, PACK_COMPLETE, REWARD,
        HINT, DENIE, LEVEL_START, KNOCK
    }

    /**
     * States of the splash screen, in the order it passes them.
     */
    public enum SplashStep {
        NONE, COMPANY_LOGO, SKIPPING_COMPANY_LOGO, ESRB_LOGO, SKIPPING_ESRB_LOGO, GAME_LOGO,
        SKIPPING_GAME_LOGO, LOADING, LOADING_ADD, GOTO_MAIN_MENU
    }

    /**
     * Screen sizes the assets are made for, given in landscape.
     */
    public enum ScreenResolution {
        FHD_1920x1080(1920, 1080), HD_1280x720(1280, 720), WVGA_800x480(800, 480),
        HVGA_480x320(480, 320), QVGA_320x240(320, 240);

        private final int width;
        private final int height;

        ScreenResolution(int width, int height) {
            this.width = width;
            this.height = height;
        }

        /** @param portrait true swaps the sides */
        public int getWidth(boolean portrait) {
            return portrait ? height : width;
        }

        /** @param portrait true swaps the sides */
        public int getHeight(boolean portrait) {
            return portrait ? width : height;
        }
    }

    /**
     * The settings the core, the game and the screens read.
     */
    public interface ExtendedConfig extends AppInfoProvider {
        // counts and coins
        int getStarsCount();
        int getMaxRounds();
        int getLevelCount();
        int getRoundCount();
        int getRoundsPerLevel();
        int getCoinsPerRound();
        int getCoinsPerStar();
        int getDefaultCoins();
        int getFreeCoins();
        int getStarsPerRound();
        int getAvailablePacks();
        int getExpectedLevelPacks();
        int getEmbeddedPackCount();
        int getRateGameplays();
        int getAdsOffPowerPrice();
        int getPenalty();
        int getFoundReward();
        int getHintPrice();
        int getShowPicturePrice();
        int getSkipPrice();
        int getDefaultVideoReward();
        // timers
        int getTimeLimit();
        int getBonusTime();
        int getPenaltyTime();
        // flags
        boolean isHowtoShown();
        boolean isDialogDismissed();
        boolean isAdFree();
        boolean isRateEnabled();
        boolean isRateRewarded();
        boolean isTrainingMode();
        boolean isCoinsEnabled();
        boolean hasPromoDialog();
        boolean isInterstitialReady();
        boolean isEncrypted();
        boolean isGameplayCounted();
        boolean isUpdateAvailable();
        boolean hasMoreLevelPacks();
        boolean hasInAppPurchases();
        boolean isFullVersionUnlocked();
        boolean isRewardedAdsEnabled();
        boolean isVirtualGame();
        boolean useConfigRequest();
        boolean useZipBase64();
        boolean isDefaultDi();
        // texts and ids
        String getTextEn();
        String getTextRu();
        String getVersionName();
        String getGameplayLabel();
        String getGameId();
        String getPackPrefix();
        String getLogTag();
        int getLogLevel();
        String getAssetsPath();
        String getAssetsMode();
        PurchaseConstants.PurchaseType getPurchaseType();
        ProviderChoice getPromoSource();
        // versions the app is built with
        int getServerVersion();
        int getGameVersion();
        int getLevelPacksVersion();
        // the initial game data
        boolean isUseAdFree();
        int getAdFreeCost();
        int getAdFreePCost();
        int getAdFreePPCost();
        int getContBttnDelay();
        boolean isShowVGLogo();
        long getUpdateSleepPeriod();
        int getMinUpdateHour();
        int getMaxUpdateHour();
        int getGroup1AdsOffInstalls();
        int getGroup2AdsOffInstalls();
        int getGroup3AdsOffInstalls();
        int getGroup4AdsOffInstalls();
        int getMinInterstitialDelay();
        // servers: host, port, path (the server's name) and key (its weight)
        String getSearchHost1(); String getSearchPort1(); String getSearchPath1(); int getSearchKey1();
        String getSearchHost2(); String getSearchPort2(); String getSearchPath2(); int getSearchKey2();
        String getRemoteHost1(); String getRemotePort1(); String getRemotePath1(); int getRemoteKey1();
        String getRemoteHost2(); String getRemotePort2(); String getRemotePath2(); int getRemoteKey2();
        String getDownloadHost1(); String getDownloadPort1(); String getDownloadPath1(); int getDownloadKey1();
        String getDownloadHost2(); String getDownloadPort2(); String getDownloadPath2(); int getDownloadKey2();
        String getDownloadHost3(); String getDownloadPort3(); String getDownloadPath3(); int getDownloadKey3();
        String getDownloadHost4(); String getDownloadPort4(); String getDownloadPath4(); int getDownloadKey4();
        String getStatHost(); String getStatPort(); String getStatPath(); int getStatKey();
        String getSettingsHost(); String getSettingsPort(); String getSettingsPath(); int getSettingsKey();
        String getAdVarStatHost(); String getAdVarStatPort(); String getAdVarStatPath(); int getAdVarStatKey();
    }

    /**
     * The app's settings. Every server is the game server stand-in on this machine (stubs/gameserver),
     * told apart by the path that follows the port. Full version, test mode and unlocking stay off.
     */
    public static class DefaultConfig implements ExtendedConfig {

        /** Host and port of the game server stand-in. */
        public static final String SERVER_HOST = "127.0.0.1";
        public static final String SERVER_PORT = "18080";

        // update checks
        public static final String UPDATE_COUNT_KEY = "update_count";
        public static final String UPDATE_PREFS_FILE_NAME = "fd1gdx_up.json";
        /** Jitters of the update alarm, in ms. */
        public static final int NOTIFY_JITTER = 30 * 60 * 1000;
        public static final int BOOT_JITTER = 10 * 60 * 1000;
        public static final int UPDATE_NOTIFICATION_ID = 1001;
        public static final int REMINDER_NOTIFICATION_ID = 1002;
        public static final int LEVELS_PER_UPDATE = 10;

        // rewarded video networks (served by the stand-ins in stubs/)
        public static final String VUNGLE_KEY = "fd1gdx_vungle";
        public static final String ADBUDDIZ_KEY = "fd1gdx_adbuddiz";
        public static final String CHARTBOOST_ID = "fd1gdx_chartboost";
        public static final String CHARTBOOST_SIGNATURE = "fd1gdx_chartboost_signature";

        public DefaultConfig() {
        }

        // app info

        /** Path start of the update check; FDAndroidApplication hands it to UpdateChecker as its baseUrl. */
        @Override
        public String getAppKey() {
            return "";
        }

        @Override
        public String getAppSecret() {
            return "";
        }

        /** Path start of the ad server's resources. */
        @Override
        public String getAdServerUrl() {
            return "";
        }

        /** Path start of the ad statistics. */
        @Override
        public String getPrivacyUrl() {
            return "";
        }

        /** Path start of the game server's version check. */
        @Override
        public String getServerUrl() {
            return "";
        }

        /** The app key the update check sends; FDAndroidApplication hands it to UpdateChecker as its appKey. */
        public String getSleepPeriod() {
            return "fd1gdx";
        }

        @Override
        public String getLogTag() {
            return "FindDifferent";
        }

        @Override
        public int getLogLevel() {
            return Application.LOG_INFO;
        }

        @Override
        public String getVersionName() {
            return "com.cyvanix.fd1gdx";
        }

        @Override
        public String getGameId() {
            return "fd1gdx";
        }

        /** Pack ids are this prefix, "_" and the pack number. */
        @Override
        public String getPackPrefix() {
            return "fd";
        }

        /** The common save is named version name + this + "cmn" + the mode. */
        @Override
        public String getAssetsPath() {
            return "_";
        }

        @Override
        public String getAssetsMode() {
            return ".sav";
        }

        @Override
        public int getServerVersion() {
            return 1;
        }

        @Override
        public int getGameVersion() {
            return 1;
        }

        @Override
        public int getLevelPacksVersion() {
            return 1;
        }

        // counts and coins

        @Override
        public int getStarsCount() {
            return 3;
        }

        @Override
        public int getMaxRounds() {
            return 10;
        }

        /** Packs the app knows when built; the update check counts from it. */
        @Override
        public int getLevelCount() {
            return 3;
        }

        /** Coins a round pays. */
        @Override
        public int getRoundCount() {
            return 10;
        }

        @Override
        public int getRoundsPerLevel() {
            return 10;
        }

        @Override
        public int getCoinsPerRound() {
            return 10;
        }

        @Override
        public int getCoinsPerStar() {
            return 5;
        }

        /** Coins at the first start. */
        @Override
        public int getDefaultCoins() {
            return 50;
        }

        @Override
        public int getFreeCoins() {
            return 20;
        }

        /** What a clue takes off the round's payout. */
        @Override
        public int getStarsPerRound() {
            return 2;
        }

        /** Packs listed before the game server tells more. */
        @Override
        public int getAvailablePacks() {
            return 3;
        }

        @Override
        public int getExpectedLevelPacks() {
            return 3;
        }

        /** Packs shipped in the assets (data/packs). */
        @Override
        public int getEmbeddedPackCount() {
            return 3;
        }

        /** Played rounds after which the rate dialog shows. */
        @Override
        public int getRateGameplays() {
            return 10;
        }

        @Override
        public int getAdsOffPowerPrice() {
            return 200;
        }

        /** Coins taken for too many wrong taps. */
        @Override
        public int getPenalty() {
            return 5;
        }

        /** Coins paid for a found difference. */
        @Override
        public int getFoundReward() {
            return 10;
        }

        /** Coins a hint (the spot of the difference) costs. */
        @Override
        public int getHintPrice() {
            return 10;
        }

        /** Coins showing the different picture costs. */
        @Override
        public int getShowPicturePrice() {
            return 5;
        }

        /** Coins a level needs for a skip. */
        @Override
        public int getSkipPrice() {
            return 20;
        }

        @Override
        public int getDefaultVideoReward() {
            return 0;
        }

        @Override
        public int getTimeLimit() {
            return 60;
        }

        @Override
        public int getBonusTime() {
            return 10;
        }

        @Override
        public int getPenaltyTime() {
            return 5;
        }

        // flags

        @Override
        public boolean isHowtoShown() {
            return false;
        }

        @Override
        public boolean isDialogDismissed() {
            return false;
        }

        @Override
        public boolean isAdFree() {
            return false;
        }

        @Override
        public boolean isRateEnabled() {
            return true;
        }

        /** The rate dialog promises no coins: nothing pays them. */
        @Override
        public boolean isRateRewarded() {
            return false;
        }

        /** Opens locked packs; off. */
        @Override
        public boolean isTrainingMode() {
            return false;
        }

        @Override
        public boolean isCoinsEnabled() {
            return true;
        }

        @Override
        public boolean hasPromoDialog() {
            return false;
        }

        /** Pack files are plain JSON. */
        @Override
        public boolean isInterstitialReady() {
            return false;
        }

        /** Pack pictures are plain PNG. */
        @Override
        public boolean isEncrypted() {
            return false;
        }

        @Override
        public boolean isGameplayCounted() {
            return true;
        }

        @Override
        public boolean isUpdateAvailable() {
            return false;
        }

        @Override
        public boolean hasMoreLevelPacks() {
            return true;
        }

        /** The game has no billing code. */
        @Override
        public boolean hasInAppPurchases() {
            return false;
        }

        @Override
        public boolean isFullVersionUnlocked() {
            return false;
        }

        @Override
        public boolean isRewardedAdsEnabled() {
            return true;
        }

        @Override
        public boolean isVirtualGame() {
            return false;
        }

        /** Asks the game server for config/&lt;game id&gt; rather than hello. */
        @Override
        public boolean useConfigRequest() {
            return true;
        }

        /** Asks for the config zipped and Base64-encoded. */
        @Override
        public boolean useZipBase64() {
            return true;
        }

        @Override
        public boolean isDefaultDi() {
            return true;
        }

        // texts

        @Override
        public String getTextEn() {
            return "soon";
        }

        @Override
        public String getTextRu() {
            return "скоро";
        }

        @Override
        public String getGameplayLabel() {
            return "gameplay";
        }

        /** Coins come from installing the listed apps. */
        @Override
        public PurchaseConstants.PurchaseType getPurchaseType() {
            return PurchaseConstants.PurchaseType.COINS_FOR_APPS_LIST;
        }

        @Override
        public ProviderChoice getPromoSource() {
            return ProviderChoice.ADVAR;
        }

        // initial game data

        @Override
        public boolean isUseAdFree() {
            return false;
        }

        @Override
        public int getAdFreeCost() {
            return 200;
        }

        @Override
        public int getAdFreePCost() {
            return 0;
        }

        @Override
        public int getAdFreePPCost() {
            return 0;
        }

        @Override
        public int getContBttnDelay() {
            return 2;
        }

        @Override
        public boolean isShowVGLogo() {
            return false;
        }

        /** Time between update checks, in ms. */
        @Override
        public long getUpdateSleepPeriod() {
            return 12L * 60 * 60 * 1000;
        }

        @Override
        public int getMinUpdateHour() {
            return 10;
        }

        @Override
        public int getMaxUpdateHour() {
            return 21;
        }

        @Override
        public int getGroup1AdsOffInstalls() {
            return 2;
        }

        @Override
        public int getGroup2AdsOffInstalls() {
            return 3;
        }

        @Override
        public int getGroup3AdsOffInstalls() {
            return 4;
        }

        @Override
        public int getGroup4AdsOffInstalls() {
            return 5;
        }

        @Override
        public int getMinInterstitialDelay() {
            return 60000;
        }

        // servers: one stand-in, one path per role

        /** Version check and config. */
        @Override public String getSearchHost1() { return SERVER_HOST; }
        @Override public String getSearchPort1() { return SERVER_PORT; }
        @Override public String getSearchPath1() { return "/game/"; }
        @Override public int getSearchKey1() { return 1; }
        @Override public String getSearchHost2() { return SERVER_HOST; }
        @Override public String getSearchPort2() { return SERVER_PORT; }
        @Override public String getSearchPath2() { return "/game/"; }
        @Override public int getSearchKey2() { return 1; }

        /** Update checks. */
        @Override public String getRemoteHost1() { return SERVER_HOST; }
        @Override public String getRemotePort1() { return SERVER_PORT; }
        @Override public String getRemotePath1() { return "/update/"; }
        @Override public int getRemoteKey1() { return 1; }
        @Override public String getRemoteHost2() { return SERVER_HOST; }
        @Override public String getRemotePort2() { return SERVER_PORT; }
        @Override public String getRemotePath2() { return "/update/"; }
        @Override public int getRemoteKey2() { return 1; }

        /** Pack downloads. */
        @Override public String getDownloadHost1() { return SERVER_HOST; }
        @Override public String getDownloadPort1() { return SERVER_PORT; }
        @Override public String getDownloadPath1() { return "/packs/"; }
        @Override public int getDownloadKey1() { return 1; }
        @Override public String getDownloadHost2() { return SERVER_HOST; }
        @Override public String getDownloadPort2() { return SERVER_PORT; }
        @Override public String getDownloadPath2() { return "/packs/"; }
        @Override public int getDownloadKey2() { return 1; }
        @Override public String getDownloadHost3() { return SERVER_HOST; }
        @Override public String getDownloadPort3() { return SERVER_PORT; }
        @Override public String getDownloadPath3() { return "/packs/"; }
        @Override public int getDownloadKey3() { return 1; }
        @Override public String getDownloadHost4() { return SERVER_HOST; }
        @Override public String getDownloadPort4() { return SERVER_PORT; }
        @Override public String getDownloadPath4() { return "/packs/"; }
        @Override public int getDownloadKey4() { return 1; }

        /** Game statistics. */
        @Override public String getStatHost() { return SERVER_HOST; }
        @Override public String getStatPort() { return SERVER_PORT; }
        @Override public String getStatPath() { return "/stat/"; }
        @Override public int getStatKey() { return 1; }

        /** Reward servers. */
        @Override public String getSettingsHost() { return SERVER_HOST; }
        @Override public String getSettingsPort() { return SERVER_PORT; }
        @Override public String getSettingsPath() { return "/reward/"; }
        @Override public int getSettingsKey() { return 1; }

        /** Ad statistics (closeAd). */
        @Override public String getAdVarStatHost() { return SERVER_HOST; }
        @Override public String getAdVarStatPort() { return SERVER_PORT; }
        @Override public String getAdVarStatPath() { return "/ads/"; }
        @Override public int getAdVarStatKey() { return 1; }

        /** Ad server (ad config and promo images). */
        public String getServer1Host() { return SERVER_HOST; }
        public String getServer1Port() { return SERVER_PORT; }
        public String getServer1Path() { return "/ads/"; }
        public int getServer1Key() { return 1; }
        public String getServer2Host() { return SERVER_HOST; }
        public String getServer2Port() { return SERVER_PORT; }
        public String getServer2Path() { return "/ads/"; }
        public int getServer2Key() { return 1; }

        // analytics and ads (MainActivity)

        public boolean isTapjoyEnabled() {
            return true;
        }

        public String getTapjoyKey() {
            return "fd1gdx-tapjoy";
        }

        public String getTapjoySecret() {
            return "fd1gdx-tapjoy-secret";
        }

        public boolean isFlurryEnabled() {
            return true;
        }

        public String getFlurryKey() {
            return "fd1gdx-flurry";
        }

        public RenderEngine getRenderEngine() {
            return RenderEngine.GDX;
        }

        /** Whether the ad manager is enabled. */
        public boolean isAdManagerEnabled() {
            return true;
        }

        /** The app's id on the ad server. */
        public String getAdServerAppId() {
            return "fd1gdx";
        }

        /** Swaps the buttons of the game's own dialogs. */
        public boolean isDialogButtonsSwapped() {
            return false;
        }

        /** Probability of the local default interstitial block. */
        public int getInterstitialProbability() {
            return 100;
        }

        public boolean isAdFlag1() {
            return false;
        }

        public boolean isAdFlag2() {
            return true;
        }

        public boolean isAdFlag3() {
            return true;
        }

        public boolean isAdFlag4() {
            return true;
        }

        public String getCdnUrl() {
            return "";
        }

        public String getCdnPath() {
            return "";
        }

        public ProviderKind getProviderKind() {
            return ProviderKind.ADVAR;
        }

        public ProviderChoice getProviderChoice() {
            return ProviderChoice.ADVAR;
        }

        public int getMaxAdsPerSession() {
            return 5;
        }

        public boolean isCacheEnabled() {
            return false;
        }

        public LoadMode getLoadMode() {
            return LoadMode.WITH_PRELOAD;
        }

        public int getRetryCount() {
            return 3;
        }
    }
}
