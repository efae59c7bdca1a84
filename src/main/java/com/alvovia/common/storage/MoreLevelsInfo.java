/*
 * Read-only holder for a package id, an optional store id and a text map; no setters exist.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.Map;

public class MoreLevelsInfo implements IMarkerGsonSerializable {
    private String packageId;
    private String storeId; // default = packageId
    private Map<String, String> text;

    public String getPackageId() {
        return packageId;
    }

    /**
     * A null storeId falls back to packageId; toString shows the raw field, which may print null.
     */
    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    @Override
    public String toString() {
        return "MoreLevelsInfo{" +
                "packageId='" + packageId + "'" +
                "storeId='" + storeId + "'" +
                "text='" + text + "'" +
                '}';
    }
}
