/*
 * Tracks which differences of a level are found as a list of 0 and 1 codes, one per difference.
 * Completion, progress and download state are all derived from that list's contents and size.
 */
package com.dalnetec.finddifferent.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.storage.ILevelSD;

import java.util.ArrayList;
import java.util.List;

public class LevelSD implements IMarkerGsonSerializable, ILevelSD{
    public static final int DIFF_STATUS_NOT_FOUND = 0, DIFF_STATUS_FOUND = 1;

    private List<Integer> differenceStatus;

    public LevelSD(int diffCount){
        init(diffCount);
    }

    private void init(int diffCount){
        // Builds a new list each time, so after replay any earlier getDifferenceStatus result
        // keeps the old values. A diffCount of zero or less yields an empty list.
        differenceStatus = new ArrayList<Integer>();
        for (int i = 0; i < diffCount; i++)
            differenceStatus.add(DIFF_STATUS_NOT_FOUND);
    }

    public void setDifferenceFound(int idx){
        // An out-of-range idx throws IndexOutOfBoundsException, and marking the same difference
        // twice still counts it once.
        differenceStatus.set(idx, DIFF_STATUS_FOUND);
    }

    public boolean isDifferenceFound(int idx) {
        return differenceStatus.get(idx) == DIFF_STATUS_FOUND;
    }

    public List<Integer> getDifferenceStatus() {
        return differenceStatus;
    }

    @Override
    public boolean isFinnished() {
        for(Integer v : differenceStatus)
            if(v == DIFF_STATUS_NOT_FOUND)
                return false;
        return true;
    }

    public int getFoundDiff() {
        int found = 0;
        for(Integer v : differenceStatus)
            found = v == DIFF_STATUS_FOUND ? found + 1 : found;
        return found;
    }

    public int getMaxDiff() {
        return differenceStatus.size();
    }

    @Override
    public float getProgress() {
        // Guards against division by zero; with 3 of 4 differences found, the result is 0.75.
        if(getMaxDiff() == 0) return 0f;
        return (float)getFoundDiff() / (float)getMaxDiff();
    }

    @Override
    public void replay() {
        init(differenceStatus.size());
    }

    @Override
    public boolean isNotDownloaded() {
        // An empty status list means not downloaded, which also makes isFinnished true and
        // progress 0.
        return getMaxDiff() == 0;
    }
}
