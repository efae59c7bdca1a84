/*
 * Drives a repeating update check: AlarmManager alarms are kept inside a daily hour window, and
 * each alarm schedules the next one and then, when the network is up, fetches the update URL
 * through RequestRunner. Scheduling state lives in the "update_prefs" preferences: "ontime" holds
 * the next alarm time, "miss_on_time" marks a check skipped while offline, and "f_load" tells
 * onCreate whether to set the first alarm. onNetworkChange and onBootReceived use that state to
 * reschedule after a miss. Subclasses supply the context, timings, ids and response handling, and
 * the remaining UpdateSystem methods.
 */
package com.alvovia.common.update;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.google.gson.Gson;
import com.alvovia.common.network.NetworkMonitor;
import com.alvovia.common.request.RequestRunner;
import com.alvovia.common.request.ResponseHandler;
import com.alvovia.common.request.ServerSelector;
import com.alvovia.common.update.persistance.ShUp;
import com.alvovia.logging.LogDispatcher;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.util.Calendar;
import java.util.Random;

public abstract class BaseUpdateSystem implements UpdateSystem {
    /**
     * Seeded from the clock and used by onCreate and onNetworkChange; onBootReceived and
     * onReceiveAlarm create their own local generator instead.
     */
    protected Random random = new Random(System.currentTimeMillis());

    @Override
    public void onCreate() {
        long sleepPeriod = getSleepPeriod();
        int minHour = getMinHour();
        int maxHour = getMaxHour();
        boolean isFirstLoad = isFirstLoad();
        if (isDebug()) {
            LogDispatcher.getInstance().logInfo("AUpdateSystem: onCreate isFirstLoad: " + isFirstLoad + " sleepPeriod:" + sleepPeriod + " minHour:" + minHour + " maxHour:" + maxHour);
        }
        // First start: write the subclass defaults and clear the flag in one commit, then set the
        // first alarm one sleep period ahead, moved into the allowed hours.
        if (isFirstLoad) {
            // Both writes go through this one editor, so if commit never happens the next onCreate
            // still sees a first load.
            final SharedPreferences.Editor editor = getPrefs().edit();
            initPrefs(editor);
            markNotFirstLoad(editor);
            editor.commit();

            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: onCreate isFirstLoad sleepPeriod:" + sleepPeriod + " minHour:" + minHour + " maxHour:" + maxHour);
            }
            final long onTime = snoozeFromNight((System.currentTimeMillis() + sleepPeriod), minHour, maxHour, random);
            scheduleNotify(getAlarmReceiver(), onTime);
        }
        else {
            // On later starts a new alarm is set only when the millisecond clock ends in 0; every
            // other call leaves the existing alarm as it is. The delay is 10 * 60 * 1000 = 600000
            // ms.
            if (System.currentTimeMillis() % 10 == 0) {
                if (isDebug()) {
                    LogDispatcher.getInstance().logInfo("AUpdateSystem: onCreate sleepPeriod 10min minHour:" + minHour + " maxHour:" + maxHour);
                }
                final long onTime = snoozeFromNight((System.currentTimeMillis() + 10 * 60 * 1000), minHour, maxHour, random);
                scheduleNotify(getAlarmReceiver(), onTime);
            }
        }
    }

    /**
     * The debug logging sits in its own try, so a failure while gathering log values cannot stop
     * the rescheduling below.
     */
    public void onNetworkChange() {
        final int minHour = getMinHour();
        final int maxHour = getMaxHour();
        try {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: AUpdateNetworkChangeHandler.onReceive status:" + getNetworkInfo().isConnected() + " needSnoose:" + isOutsideHours(System.currentTimeMillis(), minHour, maxHour) + " isCheckMissed:" + hasMissedOnTime() + "sTime:" + System.currentTimeMillis() + " ");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // connected within the allowed hours after a missed check: reschedule shortly
        if (getNetworkInfo().isConnected() && (!isOutsideHours(System.currentTimeMillis(), minHour, maxHour) && hasMissedOnTime())) {
            // Clearing the marker first means later network changes do nothing until another check
            // is missed.
            clearMissedOnTime();
            // Math.max(1, ...) avoids a modulo by zero; a jitter of 0 or less makes disp 0. The
            // signed remainder lies in (-jitter, jitter), and abs folds it into [0, jitter). For
            // example, jitter 60000 and nextInt -130001 give remainder -10001 and disp 10001, so
            // the alarm fires about 15.5 s from now.
            final long disp = Math.abs(random.nextInt() % Math.max(1, getNotifyJitter()));
            long onTime = System.currentTimeMillis() + 5500 + disp;
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: restartNotify onTime:" + onTime + "disp:" + disp);
            }
            scheduleNotify(getAlarmReceiver(), onTime);
        }
    }

    /**
     * Read from key "icon_type", 0 when absent; both notification intents carry it as an extra.
     */
    protected int getIconType() {
        return getPrefs().getInt("icon_type", 0);
    }

    /**
     * Every path ends in the single scheduleNotify call at the bottom, which also applies the 5.5
     * s floor and saves the chosen time again.
     */
    public void onBootReceived() {
        final int minHour = getMinHour();
        final int maxHour = getMaxHour();
        try {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: BootHandler.onReceive->restartNotify status:" + getNetworkInfo().isConnected() + " needSnoose:" + isOutsideHours(System.currentTimeMillis(), minHour, maxHour) + " isCheckMissed:" + hasMissedOnTime() + " minHour:" + minHour + " maxHour:" + maxHour);
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        // reuse the saved alarm time unless it has already passed
        final Random random = new Random(System.currentTimeMillis());
        // The default 0 makes a missing "ontime" count as already passed, so a fresh time is
        // computed.
        long onTime = getOnTime(0);
        if (onTime <= System.currentTimeMillis()) {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: BootHandler !use prevOnTime");
            }
            // Connected inside the hours: clear any miss and check soon, at 5.5 s plus boot
            // jitter, as onNetworkChange does.
            if (getNetworkInfo().isConnected() && !isOutsideHours(System.currentTimeMillis(), minHour, maxHour)) {
                try {
                    if (hasMissedOnTime()) {
                        clearMissedOnTime();
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                final long disp = Math.abs(random.nextInt() % Math.max(1, getBootJitter()));
                onTime = System.currentTimeMillis() + 5500 + disp;
                if (isDebug()) {
                    LogDispatcher.getInstance().logInfo("AUpdateSystem: BootHandler restartNotify onTime:" + onTime + "disp:" + disp);
                }
            }
            else {
                try {
                    // Offline or outside the hours: a miss is recorded only if none exists, so the
                    // earliest missed time is kept.
                    if (!hasMissedOnTime()) {
                        saveMissedOnTime(System.currentTimeMillis());
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                // Unlike the branches above, disp keeps its sign, so the delay can be shorter than
                // a sleep period; a total of 0 or less is redrawn with a non-negative jitter. For
                // example, sleep period 1000 and jitter 5000 with disp -3000 give -2000, so the
                // delay becomes 1000 plus 0..4999.
                final long disp = random.nextInt() % Math.max(1, getBootJitter());
                long timeDisp = getSleepPeriod() + disp;
                if (timeDisp <= 0) {
                    timeDisp = getSleepPeriod() + Math.abs(random.nextInt() % Math.max(1, getBootJitter()));
                }
                onTime = snoozeFromNight((System.currentTimeMillis() + timeDisp), minHour, maxHour, random);
            }
        }
        else {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: BootHandler use prevOnTime");
            }
        }
        scheduleNotify(getAlarmReceiver(), onTime);
    }

    /**
     * Keeps any alarm at least 5.5 s in the future: an onTime of now - 1000 becomes now + 5500,
     * while now + 60000 is returned unchanged.
     */
    private long snoozeIfPassed(long onTime) {
        final long mustToBe = (5500 + System.currentTimeMillis());
        if (onTime < mustToBe) {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: checkTimeForAlreadyPassed c:" + System.currentTimeMillis() + " onTime:" + onTime + "->snoose");
            }
            onTime = mustToBe;
        }
        return onTime;
    }

    /**
     * The time is saved under "ontime" before the alarm is set, so onBootReceived can reuse it; a
     * failed save is only printed. Request code 0 with FLAG_CANCEL_CURRENT and the explicit cancel
     * leave at most one pending alarm per receiver class. FLAG_IMMUTABLE: from Android 12 on, a
     * PendingIntent without a mutability flag throws for apps targeting it.
     */
    public void scheduleNotify(Class alarmReceiverClass, long onTime) {
        // The floor is applied before saving, so the stored "ontime" matches the time handed to
        // the alarm.
        onTime = snoozeIfPassed(onTime);
        try {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: restartNotify onTime:" + onTime + " over: " + ((-System.currentTimeMillis() + onTime) / 1000) + "sec (" + ((-System.currentTimeMillis() + onTime) / (1000 * 60)) + "min)");
            }
            saveOnTime(onTime);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AlarmManager am = ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE));
        final Intent i_alarm = new Intent(getContext(), alarmReceiverClass);
        final PendingIntent sender = PendingIntent.getBroadcast(getContext(), 0, i_alarm, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        am.cancel(sender);
        am.set(AlarmManager.RTC_WAKEUP, onTime, sender);
    }

    /**
     * Both bounds are inclusive, in the device's default time zone: with 9 and 21, 21:59 is inside
     * and 22:00 is outside. If minHour exceeds maxHour, every time counts as outside.
     */
    public static boolean isOutsideHours(long targetTime, int minHour, int maxHour) {
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(targetTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        return !(hour >= minHour && hour <= maxHour);
    }

    /**
     * Moves a time outside [minHour, maxHour] by whole hours to a random hour inside the window,
     * keeping the minutes; times already inside get delta 0 and come back unchanged. Expects
     * minHour <= maxHour. With 9 and 21 (range 13), 05:xx gets 4 + r hours for r in 0..12, landing
     * at 09..21. 23:xx gets -2 + 24 - r, that is 10..22 hours, landing at 09..21 the next day.
     */
    public long snoozeFromNight(long onTime, int minHour, int maxHour, Random random) {
        if (isDebug()) {
            LogDispatcher.getInstance().logInfo("AUpdateSystem: snooseTimeFromNight onTime:" + onTime + " minHour: " + minHour + " maxHour:" + maxHour);
        }
        int hourRange = maxHour - minHour + 1;
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(onTime);
        int hour = cal.get(Calendar.HOUR_OF_DAY);
        int deltaHours = 0;
        if (hour < minHour) {
            deltaHours = (minHour - hour) + (Math.abs(random.nextInt()) % hourRange);
        }
        else if (hour > maxHour) {
            deltaHours = (maxHour - hour) + 24 - (Math.abs(random.nextInt()) % hourRange);
        }
        if (isDebug()) {
            LogDispatcher.getInstance().logInfo("AUpdateSystem: snooseTimeFromNight by deltaHours:" + deltaHours + " onTime: " + (onTime + (deltaHours * 3600L * 1000)));
        }
        return onTime + (deltaHours * 3600L * 1000);
    }

    /**
     * The next alarm is set first, from the incoming intent, so the chain continues whether or not
     * this check can run.
     */
    public void onReceiveAlarm(Intent i) {
        // comes from alarm -> schedule next alarm, run download
        LogDispatcher.getInstance().logInfo("AUpdateSystem: onReceiveAlarm isNetworkOn");
        final Random random = new Random(System.currentTimeMillis());
        final int minHour = getMinHour();
        final int maxHour = getMaxHour();
        final long sleepPeriod = getSleepPeriod();
        long onTime = snoozeFromNight((System.currentTimeMillis() + sleepPeriod), minHour, maxHour, random);
        scheduleAlarm(i, onTime);
        try {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: onReceiveAlarm isNetworkOn:" + getNetworkInfo().isConnected() + " isCheckMissed:" + hasMissedOnTime());
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // With a connection any miss is cleared and the check runs; without one the miss time is
        // overwritten with now, unlike onBootReceived, which keeps the first.
        if (getNetworkInfo().isConnected()) {
            try {
                if (hasMissedOnTime()) {
                    clearMissedOnTime();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            checkUpdates();
        }
        else {
            try {
                saveMissedOnTime(System.currentTimeMillis());
            }
            catch (Exception e) {
                e.printStackTrace();
            }
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: no network");
            }
        }
    }

    /**
     * Only the key's presence is tested; the stored time is not read back in this class.
     */
    public boolean hasMissedOnTime() {
        return getPrefs().contains("miss_on_time");
    }

    public void saveMissedOnTime(long time) {
        getPrefs().edit().putLong("miss_on_time", time).commit();
    }

    public void clearMissedOnTime() {
        getPrefs().edit().remove("miss_on_time").commit();
    }

    /**
     * Defaults to true, so a device with no stored "f_load" is treated as a first load.
     */
    public boolean isFirstLoad() {
        return getPrefs().getBoolean("f_load", true);
    }

    public void markNotFirstLoad(SharedPreferences.Editor editor) {
        editor.putBoolean("f_load", false);
    }

    public SharedPreferences getPrefs() {
        return getContext().getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    /**
     * Differs from scheduleNotify: it reuses the caller's intent and does not call cancel, relying
     * on FLAG_CANCEL_CURRENT to replace a matching pending intent; it also writes "ontime" itself.
     */
    public void scheduleAlarm(Intent i, long onTime) {
        onTime = snoozeIfPassed(onTime);
        try {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: callAlarmAfter onTime:" + onTime + " over: " + ((-System.currentTimeMillis() + onTime) / 1000) + "sec (" + ((-System.currentTimeMillis() + onTime) / (1000 * 60)) + "min)");
            }
            getPrefs().edit().putLong("ontime", onTime).commit();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        AlarmManager am = ((AlarmManager) getContext().getSystemService(Context.ALARM_SERVICE));
        final PendingIntent sender = PendingIntent.getBroadcast(getContext(), 0, i, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        am.set(AlarmManager.RTC_WAKEUP, onTime, sender);
    }

    public void saveOnTime(long onTime) {
        getPrefs().edit().putLong("ontime", onTime).commit();
    }

    public long getOnTime(long defVal) {
        return getPrefs().getLong("ontime", defVal);
    }

    private void checkUpdates() {
        if (isDebug()) {
            LogDispatcher.getInstance().logInfo("AUpdateSystem: checkUpdates");
        }
        // The result is handled by the callback from createUpdateCallback, which may call this
        // method again.
        RequestRunner.getInstance().dispatch(getUpdateUrl(), createUpdateCallback());
    }

    public ResponseHandler createUpdateCallback() {
        return new ResponseHandler() {
            @Override
            public ResponseType getResponseType() {
                return ResponseType.STRING;
            }

            @Override
            public void onResponse(String response) {
                if (isDebug()) {
                    LogDispatcher.getInstance().logInfo("AUpdateSystem: postExecute response:" + response);
                }
                // A null string counts as a failed request: the current server is marked failed
                // and, while selectServer finds another, the check is retried there. When none is
                // left, the selector is reset.
                if (response == null) {
                    final ServerSelector state = getUpdateState();
                    state.markSelectedFailed();
                    final boolean selected = state.selectServer();
                    if (selected) {
                        checkUpdates();
                    }
                    else {
                        state.reset(true);
                    }
                }
                else {
                    onUpdateResponse(response);
                }
            }

            // Left empty; this handler declares STRING as its response type.
            @Override
            public void onResponse(byte[] response) {
            }
        };
    }

    /**
     * Checks two places: the local "n_app_<packageId>" key, then a JSON record in the shup
     * directory of external storage, under the subclass file name. A missing file, or a failure
     * while reading or parsing it, gives false. A failure before that point gives true, so the
     * package is treated as already notified.
     */
    public boolean isAppNotified(String packageId) {
        if (getPrefs().getString("n_app_" + packageId, null) != null) {
            return true;
        }
        try {
            final File shupDir = new File(Environment.getExternalStorageDirectory(), "shup");
            final File upFile = new File(shupDir, getShUpFileName());
            if (!upFile.exists()) {
                return false;
            }
            else {
                try {
                    String upContent = FileUtils.readFileToString(upFile);
                    if (isDebug()) {
                        LogDispatcher.getInstance().logInfo("AUpdateSystem: aanbtoaa upContent:" + upContent);
                    }
                    final ShUp shUp = new Gson().fromJson(upContent, ShUp.class);
                    if (isDebug()) {
                        LogDispatcher.getInstance().logInfo("AUpdateSystem: aanbtoaa shUp:" + shUp);
                    }
                    return shUp.getUp().containsKey(packageId);
                }
                catch (Exception e) {
                    LogDispatcher.getInstance().logError("AUpdateSystem: cannot check2 is aanbtoaa e:" + e, e);
                }
                return false;
            }
        }
        catch (Exception e) {
            LogDispatcher.getInstance().logError("AUpdateSystem: cannot check is aanbtoaa e:" + e, e);
        }
        return true;
    }

    private void markAppNotified(String packageId) {
        // Stores the current time as text; isAppNotified only checks that the key exists.
        getPrefs().edit().putString("n_app_" + packageId, "" + System.currentTimeMillis()).commit();
    }

    /**
     * Creates the shup directory and, if needed, a file holding an empty ShUp, then reads it, maps
     * packageId to "<version tag>_<millis>" and writes it back. Returns false when createNewFile
     * reports the file already existed, or when any I/O or parse step throws.
     */
    public boolean addToShUp(String packageId) {
        final File shupDir = new File(Environment.getExternalStorageDirectory(), "shup");
        try {
            final Gson gson = new Gson();
            shupDir.mkdirs();
            final File upFile = new File(shupDir, getShUpFileName());
            if (!upFile.exists()) {
                if (isDebug()) {
                    LogDispatcher.getInstance().logInfo("AUpdateSystem: maan !file.exists()->create and fill");
                }
                final boolean newFile = upFile.createNewFile();
                if (!newFile) {
                    return false;
                }
                // Writing the empty record first gives the read below JSON to parse instead of an
                // empty file.
                FileUtils.writeStringToFile(upFile, gson.toJson(new ShUp()));
            }
            final ShUp shUp = gson.fromJson(FileUtils.readFileToString(upFile), ShUp.class);
            shUp.getUp().put(packageId, getAppVersionTag() + "_" + System.currentTimeMillis());
            FileUtils.writeStringToFile(upFile, gson.toJson(shUp));
            return true;
        }
        catch (Exception e) {
            LogDispatcher.getInstance().logError("AUpdateSystem: cannot maan e:" + e, e);
        }
        return false;
    }

    /**
     * Order matters: the local mark is written before the skip and shared-file steps, so a skipped
     * package, or one whose shared write fails, is never offered again from this app. The reminder
     * is shown only after the shared record is written.
     */
    public void tryToNotifyNewVersion(String packageId) {
        if (isAppNotified(packageId)) {
            if (isDebug()) {
                LogDispatcher.getInstance().logInfo("AUpdateSystem: tryToNotifyNV isAppAlreadyNotifiedByThisOrAnotherApp packageId:" + packageId);
            }
            return;
        }
        markAppNotified(packageId);
        if (isAppSkipped(packageId)) {
            return;
        }
        final boolean markSuccess = addToShUp(packageId);
        if (!markSuccess) {
            if (isDebug())
                LogDispatcher.getInstance().logInfo("AUpdateSystem: tryToNotifyNV !markAppAsNotified packageId:" + packageId);
            return;
        }
        showUpdateReminder();
    }

    public void showUpdateNotification() {
        final Intent intent = new Intent(getContext(), getUpdateActivity());
        // Start type 101 here, against 102 in showUpdateReminder, is the only extra that differs
        // between the two intents.
        intent.putExtra("iep_ac_start_type", 101);
        intent.putExtra("iep_icon_type", getIconType());
        final NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        configureNotification(builder, intent);
        // Extras do not distinguish PendingIntents for the same activity: each notification's
        // own id as its request code keeps the other's intent.
        builder.setContentIntent(PendingIntent.getActivity(getContext(), getUpdateNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        final Notification n = builder.build();
        // Assigning flags replaces any the builder set: lights, sound that repeats until the
        // notification is cancelled or the shade is opened, and removal on tap.
        n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        nm.notify(getUpdateNotificationId(), n);
    }

    public void showUpdateReminder() {
        final Intent intent = new Intent(getContext(), getUpdateActivity());
        intent.putExtra("iep_ac_start_type", 102);
        intent.putExtra("iep_icon_type", getIconType());
        final NotificationManager nm = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(getContext());
        configureReminder(builder, intent);
        // Uses the reminder id as the request code, mirroring showUpdateNotification so the two
        // pending intents stay apart.
        builder.setContentIntent(PendingIntent.getActivity(getContext(), getReminderNotificationId(), intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));

        final Notification n = builder.build();
        n.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_INSISTENT | Notification.FLAG_AUTO_CANCEL;
        nm.notify(getReminderNotificationId(), n);
    }

    public abstract Context getContext();

    /**
     * Milliseconds added to the current time for each regular alarm.
     */
    public abstract long getSleepPeriod();

    public abstract void initPrefs(SharedPreferences.Editor editor);

    protected abstract Class getUpdateActivity();

    /**
     * Called after the package is marked locally, so a skipped package is still recorded as
     * notified.
     */
    protected abstract boolean isAppSkipped(String packageId);

    public abstract void configureNotification(NotificationCompat.Builder builder, Intent intent);

    public abstract int getUpdateNotificationId();

    public abstract void configureReminder(NotificationCompat.Builder builder, Intent intent);

    public abstract int getReminderNotificationId();

    public abstract boolean isDebug();

    protected abstract void onUpdateResponse(String response);

    public abstract String getAppVersionTag();

    /**
     * Consulted only when a check returns a null response.
     */
    public abstract ServerSelector getUpdateState();

    public abstract String getUpdateUrl();

    /**
     * maxHour and minHour are hours of day, 0 to 23, bounding the inclusive window used by
     * isOutsideHours and snoozeFromNight.
     */
    public abstract int getMaxHour();

    public abstract int getMinHour();

    /**
     * Jitters are in milliseconds; values below 1 are treated as 1, which makes the added delay 0.
     */
    public abstract int getBootJitter();

    public abstract int getNotifyJitter();

    public abstract NetworkMonitor getNetworkInfo();

    /**
     * Receiver class targeted by the alarm intents from onCreate, onNetworkChange and
     * onBootReceived.
     */
    protected abstract Class getAlarmReceiver();

    protected abstract String getShUpFileName();

}
