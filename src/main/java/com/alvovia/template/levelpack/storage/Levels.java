package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * The levels of one pack, as its info file holds them: {"levels":[...]}.
 */
public class Levels<L extends ILevel> implements IMarkerGsonSerializable {
    private List<L> levels;

    public Levels() {
        this.levels = new ArrayList<L>();
    }

    public List<L> getLevels() {
        return levels;
    }
}
