/*
 * Holds one set of ad credentials: two key strings, a type string, a minimum and maximum SDK level
 * and two extra parameter strings. The full constructor sets them all once, and getters read them.
 * The empty constructor leaves the strings null and both SDK bounds zero. toString lists every
 * field, quoting the numbers as well.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;

public class AdAppKey implements IMarkerGsonSerializable {
    private String key;
    private String key2;
    private String type;
    /**
     * Unlike the other fields, minSdk and maxSdk are protected, so subclasses can read them
     * directly.
     */
    protected int minSdk;
    protected int maxSdk;
    private String param1;
    private String param2;

    public AdAppKey() {
    }

    public AdAppKey(String key, String key2, String type, int minSdk, int maxSdk, String param1, String param2) {
        this.key = key;
        this.key2 = key2;
        this.type = type;
        this.minSdk = minSdk;
        this.maxSdk = maxSdk;
        this.param1 = param1;
        this.param2 = param2;
    }

    public String getKey() {
        return key;
    }

    public String getKey2() {
        return key2;
    }

    public String getType() {
        return type;
    }

    public int getMinSdk() {
        return minSdk;
    }

    public int getMaxSdk() {
        return maxSdk;
    }

    public String getParam1() {
        return param1;
    }

    public String getParam2() {
        return param2;
    }

    @Override
    public String toString() {
        return "AdAppKey{" +
                "key='" + key + '\'' +
                ", key2='" + key2 + '\'' +
                ", type='" + type + '\'' +
                ", minSdk='" + minSdk + '\'' +
                ", maxSdk='" + maxSdk + '\'' +
                ", param1='" + param1 + '\'' +
                ", param2='" + param2 + '\'' +
                '}';
    }
}
