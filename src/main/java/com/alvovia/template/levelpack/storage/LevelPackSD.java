/*
 * Keeps the saved data for a pack's levels in a list, in the order the entries were added, so
 * index i is the i-th entry given to addLevelSD. A ProgressCalculator passed in by the caller
 * computes the progress figures over that list. Completion and finish counts are derived from the
 * list directly.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.ProgressCalculator;

import java.util.ArrayList;
import java.util.List;

public class LevelPackSD<LSD extends ILevelSD> implements IMarkerGsonSerializable {
    private List<LSD> levelsSavedData;

    public LevelPackSD() {
        levelsSavedData = new ArrayList<LSD>();
    }

    /**
     * Returns the stored entry when idx is within the list, and otherwise the caller's fallback,
     * which is not added; idx 5 with 3 entries returns levelSd.
     */
    public LSD getLevelSD(int idx, LSD levelSd) {
        return idx < levelsSavedData.size() ? levelsSavedData.get(idx) : levelSd;
    }

    public void addLevelSD(LSD levelSD) {
        levelsSavedData.add(levelSD);
    }

    public List<LSD> getLevelsSavedData() {
        return levelsSavedData;
    }

    /**
     * Compares only the number of stored entries: 3 entries with levelCount 3 gives true, whether
     * or not those levels are finished.
     */
    public boolean isCompleted(int levelCount) {
        return levelsSavedData.size() >= levelCount;
    }

    public float getProgress(ProgressCalculator<LSD> progressCalculator) {
        return progressCalculator.calculateProgress(levelsSavedData);
    }

    public int[] getProgressCount(ProgressCalculator<LSD> progressCalculator) {
        return progressCalculator.calculateProgressCount(levelsSavedData);
    }

    public boolean isAllFound(ProgressCalculator<LSD> progressCalculator) {
        int[] progressCount = getProgressCount(progressCalculator);
        // Both counts must be equal and nonzero, so {0, 0} gives false while {4, 4} gives true.
        return progressCount[0] == progressCount[1] && progressCount[0] > 0;
    }

    public int getFinnishedCount() {
        int count = 0;
        for (LSD levelSD : levelsSavedData) {
            count = levelSD.isFinnished() ? count + 1 : count;
        }
        return count;
    }

    @Override
    public String toString() {
        return "LevelPackSD{" +
                "levelsSavedData=" + levelsSavedData +
                '}';
    }
}
