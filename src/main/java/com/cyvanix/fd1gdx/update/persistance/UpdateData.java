/*
 * Carries the server's update reply, filled from JSON by Gson and read once per response.
 */
package com.cyvanix.fd1gdx.update.persistance;

import com.alvovia.IMarkerGsonSerializable;

public class UpdateData implements IMarkerGsonSerializable {
    /**
     * Left at 0 if absent from the JSON.
     */
    private int count;
    private String nv;

    public int getCount() {
        return count;
    }

    public String getNv() {
        return nv;
    }

    @Override
    public String toString() {
        return "UpdateData{" +
                "count=" + count +
                ", nv='" + nv + '\'' +
                '}';
    }
}
