package com.cyvanix.fd1gdx.update;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig;
import com.dalnetec.finddifferent.levelpack.storage.GameData;
import com.google.gson.Gson;
import com.cyvanix.fd1gdx.R;
import com.cyvanix.fd1gdx.update.persistance.UpdateData;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.common.ContextProvider;
import com.alvovia.common.storage.ServerInfo;
import com.alvovia.common.update.AUpdateHandler;
import com.alvovia.common.update.BaseUpdateSystem;
import com.alvovia.logging.LogDispatcher;

public class UpdateChecker extends BaseUpdateSystem {

    /** Application */
    FindDifferentGameConfig application;
    ContextProvider contextProvider;
    /** Update Activity class */
    Class updateActivity;
    /** title of the game */
    String gameTitle;
    /** URL of the server */
    String baseUrl;
    /** key to access server */
    String appKey;

    /**
     * Servers.
     */
    ServerSelector<ServerInfo> serverInfoHolder;

    private int levelBonus                = 0;
    private long sleepPeriod              = 0L;

    /** INITIALIZATION **/

    public UpdateChecker(final FindDifferentGameConfig application, final ContextProvider contextProvider, final Class updateActivity, final String gameTitle,
                         final String baseUrl, final String appKey) {
        super();
        this.application = application;
        this.contextProvider = contextProvider;
        this.updateActivity = updateActivity;
        this.gameTitle = gameTitle;
        this.baseUrl = baseUrl;
        this.appKey = appKey;
    }

    @Override
    public Context getContext() {
        return contextProvider.getContext();
    }

    @Override
    public boolean isDebug(){return false;}

    /**
     * The stored game data is untyped, so it is cast here.
     */
    private GameData loadGameData(){
        return (GameData) application.getCurrentVersion().getGameData();
    }

    @Override
    public void initPrefs(SharedPreferences.Editor editor){
        // The stored count starts at the current level count, so only counts above it are later
        // treated as new.
        editor.putInt (GameConfig.DefaultConfig.UPDATE_COUNT_KEY, application.getLevelCount());
        // nextInt() can be negative, so % 2 yields -1, 0 or 1; abs folds that to 0 or 1 (e.g. -7 %
        // 2 = -1, stored as 1).
        final int iconType = Math.abs(random.nextInt() % 2);
        editor.putInt ("icon_type", iconType);
    }

    @Override
    public void saveCurrentCount(){
        saveIfHigher(application.getLevelCount());
    }

    /*Application level*/
    /*Settings*/

    @Override
    protected Class getUpdateActivity(){
        return updateActivity;
    }

    @Override
    protected Class getAlarmReceiver(){
        return AUpdateHandler.class;
    }

    /**
     * Capture the sleep period to detect changes in its value in the settings.
     */
    @Override
    public void beforeVersionApply(){
        sleepPeriod = loadGameData().getUpdateSleepPeriod();
    }

    @Override
    public boolean needsRefresh(){
        // sleepPeriod starts at 0, so before beforeVersionApply() runs any non-zero stored period
        // reads as changed.
        return sleepPeriod != loadGameData().getUpdateSleepPeriod();
    }

    @Override
    public void refresh(){
        final long period = getSleepPeriod();
        final int minHour = getMinHour();
        final int maxHour = getMaxHour();
        // The next alarm is one period from now, passed through snoozeFromNight with the allowed
        // hour window and the shared random.
        final long nextTime = snoozeFromNight(System.currentTimeMillis() + period, minHour, maxHour, random);
        scheduleNotify(getAlarmReceiver(), nextTime);
    }

    /**
     * Get a delay in millis between repeats.
     * @return Delay in millis between repeats.
     */
    @Override
    public long getSleepPeriod(){
        return loadGameData().getUpdateSleepPeriod();
    }

    /**
     * Get min hour when new levels check is allowed.
     * @return min hour when new levels check is allowed.
     */
    @Override
    public int getMinHour(){
        return loadGameData().getMinUpdateHour();
    }

    /**
     * Get max hour when new levels check is allowed.
     * @return max hour when new levels check is allowed.
     */
    @Override
    public int getMaxHour(){
        return loadGameData().getMaxUpdateHour();
    }

    /**
     * jitter for first notify.
     * @return jitter for first notify.
     */
    @Override
    public int getNotifyJitter() {
       return GameConfig.DefaultConfig.NOTIFY_JITTER;
    }
    /**
     * jitter for next notifies.
     * @return jitter for next notifies.
     */
    @Override
    public int getBootJitter() {
        return GameConfig.DefaultConfig.BOOT_JITTER;
    }
    @Override
    public String getAppVersionTag(){
        return application.getAppVersionTag();
    }
    /*!Settings*/
    /*Notification*/
    /**
     * Override to change text, icon and other in notification of found updates.
     * Adds default configuration if not overridden.
     */
    @Override
    public void configureNotification(NotificationCompat.Builder builder, Intent resultIntent) {
        // levelBonus holds the value from the latest count increase in this instance, or 0 if none
        // was seen yet.
        builder   .setContentTitle(getContext().getString(R.string.new_levels_are_available) +" +"+ levelBonus)
                .setContentText("'" + getGameTitle() + "' " + getContext().getString(R.string.has_nlevels))
                .setSmallIcon(pickIcon(getIconType()));
        // The color is given as ARGB with an opaque alpha.
        if (Build.VERSION.SDK_INT >= 21) builder.setColor(0xff67435a);
    }

    /**
     * Override to change text, icon and other parameters in reminder.
     * Adds default configuration if not overridden.
     */
    @Override
    public void configureReminder(NotificationCompat.Builder builder, Intent resultIntent) {
        builder   .setContentTitle(getContext().getString(R.string.new_levels_are_available))
                .setContentText("'" + getGameTitle() + "' " + getContext().getString(R.string.has_nlevels))
                .setSmallIcon(pickIcon(getIconType()));
        if (Build.VERSION.SDK_INT >= 21) builder.setColor(0xff67435a);
    }

    private int pickIcon(final int iconType) {
        final boolean isLollipop = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return isLollipop ? R.drawable.icon_silhuete
                : R.drawable.ic_launcher;
    }

    @Override
    public int getUpdateNotificationId() {
        return GameConfig.DefaultConfig.UPDATE_NOTIFICATION_ID;
    }

    @Override
    public int getReminderNotificationId() {
        return GameConfig.DefaultConfig.REMINDER_NOTIFICATION_ID;
    }

    /**
     * Title of the game.
     */
    public String getGameTitle(){
        return gameTitle;
    }
    /*!Notification*/
    /*!Application level*/

    /*File level*/

    /**
     * Handles the update data JSON received from the server.
     * @param updateDataJson
     */
    @Override
    protected void onUpdateResponse(String updateDataJson) {
        // Parse or notification failures are logged with the raw JSON and never thrown to the
        // caller.
        try {
            final Gson gson = new Gson();
            final UpdateData updateData = gson.fromJson(updateDataJson, UpdateData.class);

            boolean newAppVers = false;
            final int savedCount = getSavedCount(-1);
            if (updateData == null) {
                LogDispatcher.getInstance().logWarning("UpdataSystem: postExecute updateData == null");
            } else {
                // A non-null nv triggers the version check even when the level count has not
                // grown.
                if (updateData.getNv() != null) {
                    tryToNotifyNewVersion(updateData.getNv());
                    newAppVers = true;
                }
                // A saved count of -1 means no baseline was ever stored, so nothing is announced;
                // a count that is equal or lower is ignored too.
                if (savedCount >= 0 && updateData.getCount() > savedCount) {
                    //store received count
                    saveCount(updateData.getCount());
                    // The bonus scales the count difference, e.g. saved 3 and received 5 gives 2 *
                    // LEVELS_PER_UPDATE; it must be set before the notification is shown because
                    // the title reads it.
                    levelBonus = (updateData.getCount() - savedCount) * GameConfig.DefaultConfig.LEVELS_PER_UPDATE;
                    showUpdateNotification();
                    // The version check failing is logged here so it cannot reach the outer
                    // handler after the count is saved.
                    try {
                        application.checkVersion(true);
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("UpdataSystem: !application.checkVersion e:" + e, e);
                    }
                } else if (newAppVers) {
                    try {
                        application.checkVersion(true);
                    } catch (Exception e) {
                        LogDispatcher.getInstance().logError("UpdataSystem: !application.checkVersion e:" + e, e);
                    }
                }
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("UpdataSystem: doReceiveUpdateData e:" + e + " updateDataJson:" + updateDataJson, e);
        }
    }
    /*File-related Settings*/
    /**
     * Name of the file that stores accessory data.
     */
    @Override
    protected String getShUpFileName(){
       return GameConfig.DefaultConfig.UPDATE_PREFS_FILE_NAME;
    }

    @Override
    public String getUpdateUrl() {
        // The path has the form check/<version tag>/<appKey>, resolved against the selected
        // server.
        return UrlBuilder.buildUrl(this.baseUrl, "check/" + getAppVersionTag() + "/" + appKey, getUpdateState(), null);
    }


    @Override
    public ServerSelector getUpdateState(){
        // Created on first use and reused by later calls.
        if (serverInfoHolder == null)
            serverInfoHolder = new ServerSelector<ServerInfo>(application.getUpdateServerSource());
        return serverInfoHolder;
    }

    /*!File-related Settings*/
    @Override
    protected boolean isAppSkipped(final String versionNameTag){
        // Skipped versions are reloaded before every check, so the result reflects the latest
        // stored list.
        application.loadSkippedVersions();
        return application.isVersionSkipped(versionNameTag);
    }
    /*Data access*/
    public int getSavedCount(final int defaultVal){
        return getPrefs().getInt(GameConfig.DefaultConfig.UPDATE_COUNT_KEY, defaultVal);
    }

    public void saveCount(final int newUpdateCount){
        getPrefs().edit () .putInt (GameConfig.DefaultConfig.UPDATE_COUNT_KEY, newUpdateCount) .commit ();
    }

    public void saveIfHigher(final int newUpdateCount){
        // With nothing stored, the -1 default lets any non-negative count through; a lower count
        // never overwrites a higher one.
        if (newUpdateCount > getSavedCount(-1)){
            getPrefs().edit () .putInt (GameConfig.DefaultConfig.UPDATE_COUNT_KEY, newUpdateCount) .commit ();
        }
    }
    /*!Data access*/
    /*!File level*/
    @Override
    public NetworkMonitor getNetworkInfo() {
        return application.getNetwork();
    }
}
