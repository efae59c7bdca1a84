/*
 * Serializable description of one level pack: id, index, star threshold, level count, version,
 * display data such as icon and per-key titles, and three state flags. Every field is private and
 * read-only through getters. Values come either from the four-argument constructor or, with the
 * no-argument constructor, from deserialization.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.Map;

public class LevelPack implements IMarkerGsonSerializable {

    private String id;
    private String desc;
    private String category;
    private String restrict;
    private String weight;
    private String icon;
    private Map<String, String> title;
    private boolean embedded = false;
    private boolean deprecate = false;
    private boolean terminate = false;
    private int idx;
    private int starTreshold;
    private int levelCount;
    private int version;

    /**
     * Leaves every field at its default, version included, so the object counts as under
     * construction until its fields are filled in.
     */
    public LevelPack() {
    }

    /**
     * Sets only id, index, star threshold and level count; version stays 0, so isUnderConstruction
     * returns true for packs made here.
     */
    public LevelPack(String id, int idx, int starTreshold, int levelCount) {
        this.id = id;
        this.idx = idx;
        this.starTreshold = starTreshold;
        this.levelCount = levelCount;
    }

    public String getId() {
        return id;
    }

    public String getDesc() {
        return desc;
    }

    public int getLevelCount() {
        return levelCount;
    }

    public int getStarThreshold() {
        return starTreshold;
    }

    public int getVersion() {
        return version;
    }

    /**
     * Any version below 1, including the default 0 and negative values, marks the pack as under
     * construction.
     */
    public boolean isUnderConstruction() {
        return version < 1;
    }

    public String getCategory() {
        return category;
    }

    public String getRestrict() {
        return restrict;
    }

    public String getWeight() {
        return weight;
    }

    public String getIcon() {
        return icon;
    }

    /**
     * Returns the stored map itself, which stays null when no titles were set.
     */
    public Map<String, String> getTitle() {
        return title;
    }

    public boolean isEmbedded() {
        return embedded;
    }

    public boolean isDeprecate() {
        return deprecate;
    }

    public boolean isTerminate() {
        return terminate;
    }

    public int getIdx() {
        return idx;
    }

    @Override
    public String toString() {
        return "LevelPack{" +
                "id='" + id + '\'' +
                ", starTreshold=" + starTreshold +
                ", levelCount=" + levelCount +
                ", version=" + version +
                ", desc='" + desc + '\'' +
                ", category='" + category + '\'' +
                ", restrict='" + restrict + '\'' +
                ", weight='" + weight + '\'' +
                ", icon='" + icon + '\'' +
                ", title=" + title +
                ", embedded=" + embedded +
                ", deprecate=" + deprecate +
                ", terminate=" + terminate +
                '}';
    }
}
