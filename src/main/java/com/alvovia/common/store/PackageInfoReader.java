/*
 * Implements Config from the device's package data: getVersionName returns this app's package
 * name, getKeys returns the package names of installed applications, and getValue returns the
 * display label of the package named by key.
 */
package com.alvovia.common.store;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.alvovia.common.ContextProvider;
import com.alvovia.core.Config;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PackageInfoReader implements Config {

    private ContextProvider contextProvider;

    public PackageInfoReader(ContextProvider contextProvider) {
        this.contextProvider = contextProvider;
    }

    @Override
    public String getVersionName() {
        return contextProvider.getContext().getPackageName();
    }

    @Override
    public Set<String> getKeys() {
        Set<String> result = new HashSet<>();
        PackageManager manager = contextProvider.getContext().getPackageManager();
        // Queries the package manager on each call, and the set drops any repeated names.
        List<ApplicationInfo> list = manager.getInstalledApplications(PackageManager.GET_META_DATA);
        for (ApplicationInfo pki : list) {
            result.add(pki.packageName);
        }
        return result;
    }

    @Override
    public String getValue(String key) {
        PackageManager manager = contextProvider.getContext().getPackageManager();
        ApplicationInfo ai = null;
        // An unknown package throws NameNotFoundException, which is caught so the method returns
        // null instead of a label.
        try {
            ai = manager.getApplicationInfo(key, 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return ai != null ? manager.getApplicationLabel(ai).toString() : null;
    }
}
