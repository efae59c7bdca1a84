/*
 * Payload type allowed in GameVersion; implementations answer isInitial.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

public interface IGameData extends IMarkerGsonSerializable {
    public boolean isInitial();
}
