/*
 * Ties one level and its saved data to a position index and an optional pack directory, as a
 * SimpleRound. Replay and finish state go through the saved data, and an extra force-finish flag
 * overrides the finish state.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.SimpleRound;

import java.io.File;

public class Round<L extends ILevel, LSD extends ILevelSD> extends SimpleRound implements IMarkerGsonSerializable {
    private int idx;
    private L level;
    private File levelPackDir;
    private LSD levelSD;
    private boolean forceFinished;

    public Round(int idx, L level, File levelPackDir, LSD levelSD) {
        this.idx = idx;
        this.level = level;
        this.levelPackDir = levelPackDir;
        this.levelSD = levelSD;
        forceFinished = false;
    }

    /**
     * A null directory marks the round as not external; any directory marks it external.
     */
    public boolean isExternal() {
        return levelPackDir != null;
    }

    @Override
    public L getLevel() {
        return level;
    }

    @Override
    public void replay() {
        levelSD.replay();
    }

    public File getLevelPackDir() {
        return levelPackDir;
    }

    public LSD getLevelSD() {
        return levelSD;
    }

    @Override
    public int getIdx() {
        return idx;
    }

    @Override
    public boolean isFinished() {
        // forceFinish sets this flag without touching levelSD, and replay does not clear it, so a
        // forced round still reports finished after replay.
        return forceFinished || levelSD.isFinnished();
    }

    public void forceFinish() {
        forceFinished = true;
    }

    @Override
    public String toString() {
        return "Round{" +
                "idx=" + idx +
                ", level=" + level +
                ", levelPackDir=" + levelPackDir +
                ", levelSD=" + levelSD +
                '}';
    }
}
