/*
 * Per-level saved data that Round and LevelPackSD query for progress, finish state and replay.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

public interface ILevelSD extends IMarkerGsonSerializable {
	void replay();

	boolean isNotDownloaded();

	float getProgress();

	boolean isFinnished();
}
