package com.cyvanix.fd1gdx.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.alvovia.common.network.NetworkChangeReceiver;
import com.alvovia.common.network.NetworkMonitor.NetworkType;
import com.alvovia.common.update.AUpdateHandler;
import com.cyvanix.fd1gdx.AppHost;
import com.cyvanix.fd1gdx.FDAndroidApplication;
import com.cyvanix.fd1gdx.MainActivity;
import com.dalnetec.finddifferent.GameConfig.DefaultConfig;

import gameserver.GameServer;
import gameserver.UpdateCheckHandler;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The update check as the app runs it (its manifest, FDAndroidApplication as the application),
 * against the game server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private FDAndroidApplication app;
    private GameServer server;
    /**
     * Incremented on the server's thread and read on the test thread, hence atomic.
     */
    private final AtomicInteger checks = new AtomicInteger();
    /**
     * The default zone as found, since insideCheckHours replaces it; tearDown puts it back.
     */
    private TimeZone timeZone;

    @Before
    public void setUp() throws Exception {
        app = (FDAndroidApplication) RuntimeEnvironment.getApplication();
        timeZone = TimeZone.getDefault();
        startServer(new File("stubs/gameserver/data"));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        AppHost.endProcess();
        TimeZone.setDefault(timeZone);
    }

    /** The stand-in, counting the update checks it has answered. */
    private void startServer(File dataDir) throws Exception {
        if (server != null) {
            server.stop();
        }
        server = new GameServer(Integer.parseInt(DefaultConfig.SERVER_PORT), dataDir);
        server.start();
        final UpdateCheckHandler handler = new UpdateCheckHandler();
        handler.register(server);
        // The wrapper registered at the handler's PATH delegates to it and counts only after
        // handle returns, so a check that throws is not counted.
        server.register(UpdateCheckHandler.PATH, exchange -> {
            handler.handle(exchange);
            checks.incrementAndGet();
        });
    }

    @Test
    public void firstStartSchedulesTheAlarm() {
        // No test code starts the app here; the alarm, the f_load flag and the saved level count
        // come from the application's own first start.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(AUpdateHandler.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        assertFalse(updatePrefs().getBoolean("f_load", true));
        assertEquals(app.getCore().getLevelCount(), updatePrefs().getInt(DefaultConfig.UPDATE_COUNT_KEY, -1));
    }

    @Test
    public void alarmWithMoreLevelsOnTheServerPostsTheNotification() throws Exception {
        int saved = updatePrefs().getInt(DefaultConfig.UPDATE_COUNT_KEY, -1);
        int onServer = server.getAvailablePackCount();
        assertTrue(onServer > saved);

        fireAlarm();
        waitFor(() -> notification(DefaultConfig.UPDATE_NOTIFICATION_ID) != null);

        Notification notification = notification(DefaultConfig.UPDATE_NOTIFICATION_ID);
        assertNotNull(notification);
        // The title is the string plus " +" and the new packs times LEVELS_PER_UPDATE; for
        // example, 2 packs more with N levels per update ends in " +2N".
        assertEquals(app.getString(com.cyvanix.fd1gdx.R.string.new_levels_are_available) + " +" + (onServer - saved) * DefaultConfig.LEVELS_PER_UPDATE,
                String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // After posting, the saved count moves up to the server's, so the same packs are not
        // announced again.
        assertEquals(onServer, updatePrefs().getInt(DefaultConfig.UPDATE_COUNT_KEY, -1));
        assertNotNull("the alarm re-armed itself", alarms().peekNextScheduledAlarm());
    }

    @Test
    public void alarmWithoutMoreLevelsPostsNothing() throws Exception {
        // Makes the saved count equal to the server's, so the check finds nothing new.
        updatePrefs().edit().putInt(DefaultConfig.UPDATE_COUNT_KEY, server.getAvailablePackCount()).commit();

        fireAlarm();
        waitFor(() -> checks.get() > 0);
        // Waits a further second after the check was answered, so a late notification would still
        // show up before the asserts.
        settle();

        assertEquals(1, checks.get());
        assertTrue(shadowOf(notificationManager()).getAllNotifications().isEmpty());
    }

    @Test
    public void newerAppVersionAndMorePacksPostBothNotificationsEachOpeningTheAppAndRemindOnce() throws Exception {
        // Server data with one pack folder and a game.json whose gameVersion of 99 the test's name
        // takes as a newer app version, together with a new package id.
        File data = temp.newFolder("data");
        new File(data, "packs/fd_9").mkdirs();
        Files.write(new File(data, "game.json").toPath(),
                "{\"gameVersion\": 99, \"newPackageId\": \"com.example.fd2\"}".getBytes(StandardCharsets.UTF_8));
        startServer(data);

        fireAlarm();
        waitFor(() -> notification(DefaultConfig.UPDATE_NOTIFICATION_ID) != null);
        // Each of the two notifications must keep a live intent that opens MainActivity; posting
        // the second must not cancel the first one's intent.
        for (int id : new int[]{DefaultConfig.REMINDER_NOTIFICATION_ID, DefaultConfig.UPDATE_NOTIFICATION_ID}) {
            PendingIntent open = notification(id).contentIntent;
            assertFalse("cancelled by the other", shadowOf(open).isCanceled());
            assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
        }

        // Clears both notifications and fires again; after the second answered check, the reminder
        // must not come back.
        notificationManager().cancelAll();
        fireAlarm();
        waitFor(() -> checks.get() > 1);
        settle();
        assertNull("reminded once", notification(DefaultConfig.REMINDER_NOTIFICATION_ID));
    }

    @Test
    public void bootReArmsTheAlarm() {
        cancelAlarm();
        // Empties the schedule first, so the alarm found after the boot broadcast was set by the
        // boot receiver.
        assertTrue(alarms().getScheduledAlarms().isEmpty());

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the broadcast to its receivers.
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        assertEquals(AUpdateHandler.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void connectivityChangeReArmsAMissedCheck() {
        insideCheckHours();
        // Marks a check as missed just now, inside the allowed hours, with no alarm pending.
        updatePrefs().edit().putLong("miss_on_time", System.currentTimeMillis()).commit();
        cancelAlarm();

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        // The re-armed check must come within 5.5 s plus the notify jitter, and the miss marker
        // must be cleared.
        assertTrue(alarm.getTriggerAtMs() - System.currentTimeMillis() <= 5500 + DefaultConfig.NOTIFY_JITTER);
        assertFalse(updatePrefs().contains("miss_on_time"));
    }

    @Test
    public void networkTypeChangeReachesTheListener() {
        final List<NetworkType> types = new ArrayList<>();
        NetworkChangeReceiver.setListener(types::add);
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Makes Wi-Fi the active connected network before the broadcast, so the receiver has a
        // type to report.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(types.contains(NetworkType.TYPE_WIFI));
    }

    // --- helpers ---------------------------------------------------------------------------------

    private SharedPreferences updatePrefs() {
        return app.getSharedPreferences("update_prefs", Context.MODE_PRIVATE);
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    private NotificationManager notificationManager() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private Notification notification(int id) {
        return shadowOf(notificationManager()).getNotification(id);
    }

    private void fireAlarm() {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        assertNotNull(alarm);
        // Fires only the earliest scheduled alarm, then idles so the receiver it targets runs.
        alarms().fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void cancelAlarm() {
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Builds an intent for the same component with request code 0 so that AlarmManager.cancel
        // finds the app's alarm.
        am.cancel(PendingIntent.getBroadcast(app, 0, new Intent(app, AUpdateHandler.class),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE));
    }

    /** A default time zone in which the current hour lies inside the allowed check hours. */
    private void insideCheckHours() {
        UpdateChecker checker = (UpdateChecker) app.getCore().getUpdateChecker();
        // The middle of the allowed hours, by integer division: min 9 and max 21 give 15.
        int target = (checker.getMinHour() + checker.getMaxHour()) / 2;
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // The offset moves the current UTC hour onto the target: at 10 UTC with target 15 it is +5
        // h, and at 20 UTC it is −5 h.
        int offset = (target - utc.get(Calendar.HOUR_OF_DAY)) * 3600 * 1000;
        TimeZone.setDefault(new SimpleTimeZone(offset, "check-hours"));
    }

    /** Runs the main looper, where Volley delivers the answers, until done or 10 s. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls every 20 ms for at most 10 s; on a timeout it simply returns, and the caller's
        // asserts then fail.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Lets an answer already sent reach the app. */
    private static void settle() throws InterruptedException {
        // Always runs the full second, idling the looper every 20 ms.
        long end = System.currentTimeMillis() + 1000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
