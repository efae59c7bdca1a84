/*
 * Pairs a list of location strings with a locType string, and defines "in" and "out" as its two
 * named locType values.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;

import java.util.List;

public class AdPartLoc implements IMarkerGsonSerializable {
    /**
     * These constants are static, so they are not instance data and are not stored with an
     * AdPartLoc.
     */
    public static final transient String LOC_TYPE_IN = "in";
    public static final transient String LOC_TYPE_OUT = "out";

    private List<String> locs;
    private String locType;

    public AdPartLoc() {
    }

    public AdPartLoc(List<String> locs, String locType) {
        this.locs = locs;
        this.locType = locType;
    }

    public List<String> getLocs() {
        return locs;
    }

    public String getLocType() {
        return locType;
    }

    @Override
    public String toString() {
        return "AdPartLoc{" +
                "locs=" + locs +
                ", locType='" + locType + '\'' +
                '}';
    }
}
