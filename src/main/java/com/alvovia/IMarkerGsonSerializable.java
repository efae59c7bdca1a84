package com.alvovia;

/**
 * Marker interface for classes serialized with Gson.
 */
public interface IMarkerGsonSerializable {
}
