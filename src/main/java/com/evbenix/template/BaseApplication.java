/*
 * Abstract application base that other code reaches through the static instance set by
 * registerInstance. Services such as config, network, dialogs, permissions and locale are injected
 * through setters and read back through getters. Round number, coin balance, gameplay count and
 * per-round completion flags are stored in prefs, and each change is committed. Subclasses supply
 * the constants, the purchase mode and the purchase hooks; getPurchaseType resolves the mode and
 * dispatchPurchase calls the matching hook.
 */
package com.evbenix.template;

import com.alvovia.DialogHandler;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.core.Config;
import com.alvovia.core.Identity;
import com.alvovia.core.Navigator;
import com.alvovia.core.ParamEventSink;
import com.alvovia.core.Preferences;
import com.alvovia.locale.LocaleManager;
import com.alvovia.template.AssetFiles;

public abstract class BaseApplication implements Navigator {

    protected Preferences prefs;

    protected Config config;

    protected NetworkMonitor network;

    protected RequestDispatcher requestDispatcher;

    protected Identity identity;

    protected DialogHandler dialogHandler;

    protected Navigator navigator;

    protected ParamEventSink eventSink;

    protected PermissionProvider permissionProvider;

    protected LocaleManager locale;

    /**
     * Stores this object in the static field read by getInstance and hasInstance; a later call
     * from another object replaces it.
     */
    public void registerInstance() {
        instance = this;
    }

    public void initPrefs() {
        // Creates prefs only once, so a value given earlier through setPreferences is kept.
        if (prefs == null) {
            prefs = createPrefs(getPrefsName(), 0);
        }
    }

    /**
     * True once registerInstance has run on any subclass object, because it reads the shared
     * static field.
     */
    public boolean hasInstance() {
        return getInstance() != null;
    }

    public LocaleManager getLocale() {
        return locale;
    }

    /**
     * Both lookups go straight to the LocaleManager, so setLocale must be called before them or
     * they throw.
     */
    public String localize(String key) {
        return locale.getString(key);
    }

    public String format(String key, Object... args) {
        return locale.getFormattedString(key, args);
    }

    public void setLocale(LocaleManager locale) {
        this.locale = locale;
    }

    public Preferences getPrefs() {
        return prefs;
    }

    public void setPreferences(Preferences preferences) {
        this.prefs = preferences;
    }

    protected abstract String getPrefsName();

    /**
     * Opens the preferences through AssetFiles.openAssetReader, keyed by the name the subclass
     * returns from getPrefsName.
     */
    private Preferences createPrefs(String name, int mode) {
        return AssetFiles.openAssetReader(name);
    }

    // CONST PART

    public abstract int getRoundCount();
    public abstract boolean hasInAppPurchases();

    /**
     * метод возвращающий макс кол-во раундов
     */
    public abstract int getMaxRounds();

    /**
     * метод возвращающий кол-во уровея
     */
    public abstract int getLevelCount();

    // MODEL PART

    public  abstract int getStarsPerRound();

    public Config getConfig() {
        return config;
    }

    public NetworkMonitor getNetwork() {
        return network;
    }

    public void setConfig(Config config) {
        this.config = config;
    }

    public void setNetworkMonitor(NetworkMonitor network) {
        this.network = network;
    }

    public RequestDispatcher getRequestDispatcher() {
        return requestDispatcher;
    }

    public void setRequestDispatcher(RequestDispatcher requestDispatcher) {
        this.requestDispatcher = requestDispatcher;
    }

    public Identity getIdentity() {
        return identity;
    }

    /**
     * Stores the Identity that getIdentity returns.
     */
    public void setStoreLink(Identity identity) {
        this.identity = identity;
    }

    public DialogHandler getDialogHandler() {
        return dialogHandler;
    }

    public void setDialogService(DialogHandler dialogHandler) {
        this.dialogHandler = dialogHandler;
    }

    public ParamEventSink getEventSink() {
        return eventSink;
    }

    public void setEventSink(ParamEventSink eventSink) {
        this.eventSink = eventSink;
    }

    public PermissionProvider getPermissionProvider() {
        return permissionProvider;
    }

    public void setPermissionProvider(PermissionProvider permissionProvider) {
        this.permissionProvider = permissionProvider;
    }

    public void setNavigator(Navigator navigator) {
        this.navigator = navigator;
    }

    @Override
    public void navigateTo(String location) {
        // Navigation is forwarded only when a navigator is set; otherwise it is dropped.
        if (navigator != null) {
            navigator.navigateTo(location);
        }
    }

    //instance

    private static BaseApplication instance;

    /**
     * Returns null until registerInstance has run.
     */
    public static BaseApplication getInstance() {
        return instance;
    }


    // Round Part

    public int getCurrentRound() {
        // Round, coin and gameplay state live in prefs, so initPrefs or setPreferences must run first or
        // these calls throw.
        return getPrefs().getInt("current_round", 0);
    }

    /**
     * Each setter in these parts commits right away, so every call writes its value out on its own
     * rather than in a batch.
     */
    public void setCurrentRound(int currentRound) {
        getPrefs().putInt("current_round", currentRound).commit();
    }

    public void resetRound() {
        setCurrentRound(0);
    }

    /**
     * Reads the stored value and writes it back incremented: from round 4 this stores 5.
     */
    public void nextRound() {
        setCurrentRound(getCurrentRound() + 1);
    }

    // Coin Part

    /**
     * Количество коинов при старте игры
     */
    public abstract int getDefaultCoins();


    /**
     * Until setCoins is first called, this returns the value from getDefaultCoins without storing
     * it.
     */
    public int getCoins() {
        return getPrefs().getInt("coins_count", getDefaultCoins());
    }

    public void setCoins(int coins) {
        getPrefs().putInt("coins_count", coins).commit();
    }

    //all coins adders can use same method. all spends must use another

    public boolean canAfford(int cost) {
        // Treats cost as a signed change to the balance: with 10 coins, -10 passes and -11 fails;
        // zero is always accepted, even on a negative balance.
        if (cost == 0) {
            return true;
        }

        return getCoins() + cost >= 0;
    }

    /**
     * Returns false and changes nothing for a non-positive amount or a balance of zero or less.
     * Otherwise the balance drops but is clamped at zero, so 3 coins minus 5 stores 0 and still
     * returns true.
     */
    public boolean spendCoins(int amount) {
        if (amount <= 0) {
            return false;
        }

        int cur_coins = getCoins();
        if (cur_coins <= 0) {
            return false;
        }

        setCoins(Math.max(0, cur_coins - amount));
        return true;
    }

    /**
     * Adds the signed amount only when canAfford accepts it, so with 5 coins, adding -3 stores 2
     * while adding -6 returns false.
     */
    public boolean addCoins(int amount) {
        if (!canAfford(amount)) {
            return false;
        }

        setCoins(getCoins() + amount);
        return true;
    }

    public boolean isHowtoShowed() {
        return getPrefs().getBoolean("howto_showed", false);
    }

    public void setDoRateAward(boolean doRateAward) {
        getPrefs().putBoolean("do_rate_award", doRateAward).commit();
    }

    public  boolean hasExtraReward() {
        return false;
    }



    //GAMEPLAYS PART

    public int getGameplaysCount() {
        return getPrefs().getInt("gameplays_count", 0);
    }

    public void setGameplaysCount(int gameplaysCount) {
        getPrefs().putInt("gameplays_count", gameplaysCount).commit();
    }

    public void incrementGameplays() {
        setGameplaysCount(getGameplaysCount() + 1);
    }

    /**
     * Completion flags are keyed by round number, so round 2 uses round_completed2; resetRound
     * changes only the current round and leaves these flags in place.
     */
    public boolean isRoundCompleted() {
        return prefs.getBoolean("round_completed" + getCurrentRound(), false);
    }

    public void markRoundCompleted() {
        getPrefs().putBoolean("round_completed" + getCurrentRound(), true).commit();
    }

    public abstract PurchaseConstants.PurchaseType getPurchaseMode();

    public int getPurchaseIndex() {
        return -1;
    }

    /**
     * Both byte helpers return a new array in reverse order and leave the input unchanged; a null
     * input throws.
     */
    public static byte[] reverseBytesCopy (byte[] inputs) {
        byte[] reserved = reverseBytes(inputs);
        return  reserved;
    }

    public static String reverseString(String data) {
        return new StringBuilder(data).reverse().toString();
    }

    public static byte[] reverseBytes (byte[] inputs) {
        byte[] result = new byte[inputs.length];
        for (int i = 0; i < inputs.length; i++) {
            result[i] = inputs[inputs.length - 1 - i];
        }
        return result;
    }

    /**
     * Тип покупки с учётом режима покупок и наличия встроенных покупок
     */
    public PurchaseConstants.PurchaseType getPurchaseType() {
        // NONE and COINS_FOR_APPS_LIST modes are returned as they are. Any other mode yields
        // INAPP_PURCHASE only when hasInAppPurchases is true, so INAPP_PURCHASE mode without
        // in-app support gives COINS_FOR_APPS_LIST.
        if (getPurchaseMode() == PurchaseConstants.PurchaseType.NONE) {
            return PurchaseConstants.PurchaseType.NONE;
        } else if (getPurchaseMode() == PurchaseConstants.PurchaseType.COINS_FOR_APPS_LIST) {
            return PurchaseConstants.PurchaseType.COINS_FOR_APPS_LIST;
        } else if (hasInAppPurchases()) {
            return PurchaseConstants.PurchaseType.INAPP_PURCHASE;
        }
        return  PurchaseConstants.PurchaseType.COINS_FOR_APPS_LIST;
    }

    public abstract void onInAppPurchase();
    public abstract void onCoinsPurchase();
    public abstract boolean isInputBlocked();
    public abstract boolean isEnabled();

    public void dispatchPurchase() {
        // Calls the abstract purchase hook that matches the resolved type; NONE calls neither
        // hook.
        switch (getPurchaseType()) {
            case COINS_FOR_APPS_LIST:
                onCoinsPurchase();
                break;
            case INAPP_PURCHASE:
                onInAppPurchase();
                break;
            case NONE:
                break;
        }
    }
}
