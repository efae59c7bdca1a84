/*
 * Serializable level data that exposes its background through getBg.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

public interface ILevel extends IMarkerGsonSerializable {
	String getBg();
}
