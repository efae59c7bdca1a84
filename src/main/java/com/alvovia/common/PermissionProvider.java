/*
 * Reports whether the app holds each permission kind listed in PermissionType.
 */
package com.alvovia.common;

public interface PermissionProvider {
    public enum PermissionType {
        USE_EXTERNAL_STORAGE
    }

    boolean isGranted(PermissionType permType);
}
