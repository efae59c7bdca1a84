/*
 * Android AdDataProvider that hands its dependencies to AdManagerBase under the preference name
 * advar_prefs. It adds the enabled flag, the base URL, a fixed allow-list of networks, the
 * advertising ID lookup and an SDK range check. The lookup runs on a new thread, and that thread
 * may then trigger a reload.
 */
package com.alvovia.advar.core;

import android.content.Context;
import android.os.Build;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.alvovia.coins.RewardManager;
import com.alvovia.common.AppInfoProvider;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.AdConstants.AdNetwork;
import com.alvovia.common.AdConstants.PlacementId;
import com.alvovia.common.locale.LocaleProvider;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.core.PreferencesProvider;
import com.alvovia.logging.LogDispatcher;

import java.util.HashSet;
import java.util.Set;

public class AdManager extends AdManagerBase {

    /**
     * Static, so one set serves every instance; filled once when the class loads.
     */
    public static Set<AdNetwork> allowedAdTypes = new HashSet<>();

    static {
        allowedAdTypes.add(AdNetwork.SITE);
        allowedAdTypes.add(AdNetwork.SELF_GAME);
        allowedAdTypes.add(AdNetwork.ADMOB);
        allowedAdTypes.add(AdNetwork.VUNGLE);
        allowedAdTypes.add(AdNetwork.CHARTBOOST);
        allowedAdTypes.add(AdNetwork.ADBUDDIZ);
        allowedAdTypes.add(AdNetwork.MYTARGET);
    }

    private Context context;
    boolean enabled;
    String baseUrl;

    public AdManager(Context context, AdHost adHost, LocaleProvider localization, PreferencesProvider localStorage,
                     RewardManager coinManager, RequestDispatcher requestDispatcher, boolean release,
                     boolean enabled, String baseUrl, AppInfoProvider appInfo, PermissionProvider permissions) {
        super("advar_prefs", adHost, localization, localStorage, coinManager, requestDispatcher, release,
                appInfo, permissions);
        this.context = context;
        this.enabled = enabled;
        this.baseUrl = baseUrl;
    }

    @Override
    public boolean getEnabled() {
        return enabled;
    }

    @Override
    public String getBaseUrl() {
        return baseUrl;
    }

    @Override
    public void defineAdvertiseId(boolean reload) {
        // A new thread per call, so overlapping calls run side by side.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Counted before the lookup, so failed lookups count too.
                    attempts++;
                    // getAdvertisingIdInfo blocks on Play services and must not run on the main
                    // thread.
                    AdvertisingIdClient.Info idInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (idInfo != null) {
                        setAdvertiseId(idInfo.getId());
                    }
                } catch (Exception e) {
                    LogDispatcher.getInstance().logError("AdManager: in defineAdvertiseId e:" + e, e);
                }
                // Runs after failures as well, since the catch above does not return.
                if (reload) {
                    reload();
                }
            }
        }).start();
    }

    @Override
    public boolean isAdTypeAllowed(PlacementId placementId, AdNetwork adType) {
        // A null type is refused before the set lookup.
        if (adType == null) {
            return false;
        }
        return allowedAdTypes.contains(adType);
    }

    @Override
    public boolean isSdkVersionSupported(int from, int to, boolean always) {
        // With both bounds unset the answer starts as true, whatever was passed in.
        if (from <= 0 && to <= 0) {
            always = true;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        // Example: from 21, to 0 on SDK 19 gives false; from 16, to 28 on SDK 30 gives false; from
        // 0, to 26 on SDK 26 gives true.
        if (sdkVersion > 0) {
            if (from > 0 && to > 0) {
                if (sdkVersion >= from && sdkVersion <= to) {
                    always = true;
                } else {
                    always = false;
                }
            } else if (from > 0) {
                always = sdkVersion >= from;
            } else if (to > 0) {
                always = sdkVersion <= to;
            }
        }

        return always;
    }

}
