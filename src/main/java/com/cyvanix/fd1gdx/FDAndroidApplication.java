/*
 * Sets up the process-wide game objects before any activity runs. It builds the shared game
 * configuration with package, network, request and permission helpers, backs it with private
 * shared preferences, and attaches an update checker. Update, boot and network events from the
 * update handlers are routed into that checker. The class is also the log sink, sending each level
 * to android.util.Log under the configured tag. Activities reach the configuration through the
 * static getInstance.
 */
package com.cyvanix.fd1gdx;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.util.Log;

import com.dalnetec.finddifferent.FindDifferentGameConfig;
import com.dalnetec.finddifferent.GameConfig.DefaultConfig;
import com.badlogic.gdx.backends.android.AndroidPreferences;
import com.cyvanix.fd1gdx.update.UpdateChecker;
import com.alvovia.common.AndroidPermissionProvider;
import com.alvovia.common.ContextProvider;
import com.alvovia.common.network.ConnectivityNetworkMonitor;
import com.alvovia.common.network.NetworkChangeReceiver;
import com.alvovia.common.request.RequestRunner;
import com.alvovia.common.store.PackageInfoReader;
import com.alvovia.common.update.AUpdateBootHandler;
import com.alvovia.common.update.AUpdateHandler;
import com.alvovia.common.update.AUpdateNetworkChangeHandler;
import com.alvovia.common.update.BootListener;
import com.alvovia.common.update.NetworkChangeListener;
import com.alvovia.common.update.UpdateListener;
import com.alvovia.core.PreferencesWrapper;
import com.alvovia.logging.Logger;
import com.alvovia.logging.LogDispatcher;

public class FDAndroidApplication extends Application implements
        UpdateListener, BootListener,
        NetworkChangeListener, Logger {

    /**
     * Set in onCreate. Until then getInstance returns null, so callers depend on the application
     * having been created first.
     */
    private static FDAndroidApplication instance;
    UpdateChecker updateManager;
    FindDifferentGameConfig core;
    DefaultConfig settings;

    @Override
    public void onCreate() {

        // settings is created before this object is installed as the logger, because getTag reads
        // the log tag from it as soon as any log call arrives.
        settings = new DefaultConfig();

        LogDispatcher.getInstance().setLogger(this);

        super.onCreate();
        instance = this;
        ContextProvider provider = new ContextProvider() {

            @Override
            public Context getContext() {
                return FDAndroidApplication.this;
            }
        };

        // RequestRunner is initialised here, before the RequestRunner.getInstance call that feeds
        // the core.
        RequestRunner.init(provider.getContext());

        PackageInfoReader reader = new PackageInfoReader(provider);
        ConnectivityNetworkMonitor networkMonitor = new ConnectivityNetworkMonitor(provider);
        core = new FindDifferentGameConfig(settings, reader, networkMonitor, RequestRunner.getInstance(), new
                AndroidPermissionProvider(this));

        // The preferences file name comes from the core, so the core must be built first. The
        // wrapper is then handed back to that same core.
        SharedPreferences prefs = getSharedPreferences(core.getPrefsName(), Context.MODE_PRIVATE);
        AndroidPreferences preferences = new AndroidPreferences(prefs);
        PreferencesWrapper wrapper = new
                PreferencesWrapper(preferences);

        core.setPreferences(wrapper);

        // The checker needs the finished core, plus the app key and sleep period from settings. It
        // exists before the static listeners below are set, so later callbacks find it non-null.
        updateManager = new UpdateChecker(core, provider, MainActivity.class, getString(R.string
                .app_name), settings.getAppKey(), settings.getSleepPeriod());

        core.setUpdateListener(updateManager);

        core.registerInstance();

        // From here on the three handler types call back into this object, which passes each event
        // to updateManager.
        AUpdateHandler.setListener(this);
        AUpdateBootHandler.setListener(this);

        AUpdateNetworkChangeHandler.setListener(this);

        // CONNECTIVITY_CHANGE is not delivered to receivers declared in the manifest (targetSdk 24+),
        // so both network receivers are registered here for the life of the process.
        registerReceiver(new AUpdateNetworkChangeHandler(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new NetworkChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static FDAndroidApplication getInstance() {
        return instance;
    }

    public FindDifferentGameConfig getCore() {
        return core;
    }

    /**
     * Here and in onBoot and onNetworkChanged, any exception from the checker is caught and
     * dropped, so it never reaches the handler that delivered the event.
     */
    @Override
    public void onUpdate(Context context, Intent intent) {
        try {
            updateManager.onReceiveAlarm(intent);
        } catch (Exception e) {
        }
    }

    @Override
    public void onBoot(Context context) {
        try {
            updateManager.onBootReceived();
        } catch (Exception e) {
        }
    }

    @Override
    public void onNetworkChanged(Context context) {
        try {
            updateManager.onNetworkChange();
        } catch (Exception e) {
        }
    }

    @Override
    public String getTag() {
        return settings.getLogTag();
    }

    /**
     * Each log method catches and drops exceptions thrown by Log, so a logging call never throws
     * into the code that logged.
     */
    @Override
    public void logDebug(String tag, String message) {
        try {
            Log.d(tag, message);
        } catch (Exception e) {
        }
    }

    @Override
    public void logWarning(String tag, String message) {
        try {
            Log.w(tag, message);
        } catch (Exception e) {
        }
    }

    @Override
    public void logError(String tag, String message, Throwable throwable) {
        try {
            Log.e(tag, message, throwable);
        } catch (Exception e) {
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        try {
            Log.i(tag, message);
        } catch (Exception e) {
        }
    }
}
