/*
 * Computes a pack's progress from its per-level saved data, both as a float and as an int array.
 */
package com.alvovia.template.levelpack;

import com.alvovia.template.levelpack.storage.ILevelSD;

import java.util.List;

public interface ProgressCalculator<LSD extends ILevelSD> {
    float calculateProgress(List<LSD> levelsSavedData);

    /**
     * LevelPackSD.isAllFound reads elements 0 and 1 of this array, so it must hold at least two.
     */
    int[] calculateProgressCount(List<LSD> levelsSavedData);

}
