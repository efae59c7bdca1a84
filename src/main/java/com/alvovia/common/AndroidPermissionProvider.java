/*
 * Answers permission queries by mapping each PermissionType to an Android manifest permission and
 * asking PermissionChecker whether this context holds it, logging the query, the mapped name and
 * the result.
 */
package com.alvovia.common;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.alvovia.logging.LogDispatcher;

public class AndroidPermissionProvider implements PermissionProvider {
    private Context context;

    public AndroidPermissionProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isGranted(PermissionType permType) {
        LogDispatcher.getInstance().logInfo("isPermissionGranted permission:" + permType);
        // Starts as granted, so a type with no Android mapping, or a check that throws, is
        // reported as granted.
        int res =
                PackageManager.PERMISSION_GRANTED;
        try {
            String permAndroid = null;
            // USE_EXTERNAL_STORAGE maps to WRITE_EXTERNAL_STORAGE; any type not listed leaves
            // permAndroid null and skips the check.
            switch (permType) {
                case USE_EXTERNAL_STORAGE: {
                    permAndroid = Manifest.permission.WRITE_EXTERNAL_STORAGE;
                    break;
                }
            }
            LogDispatcher.getInstance().logInfo("isPermissionGranted permAndroid:" + permAndroid);
            if (permAndroid != null) res = PermissionChecker.checkSelfPermission(context, permAndroid);
        } catch (Exception ex) {

        }
        boolean result = res == PackageManager.PERMISSION_GRANTED;
        LogDispatcher.getInstance().logInfo("isPermissionGranted result:" + result);
        return result;
    }
}
