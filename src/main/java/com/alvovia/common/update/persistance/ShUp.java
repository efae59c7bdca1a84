/*
 * Holds a string-to-string map that starts empty; getUp returns the held map itself, so callers
 * add entries to it in place.
 */
package com.alvovia.common.update.persistance;

import com.alvovia.IMarkerGsonSerializable;

import java.util.HashMap;
import java.util.Map;

public class ShUp implements IMarkerGsonSerializable {
    private Map<String, String> up;

    public ShUp() {
        up = new HashMap<String, String>();
    }

    public Map<String, String> getUp() {
        return up;
    }

    @Override
    public String toString() {
        return "ShUp{" +
                "up=" + up +
                '}';
    }
}
