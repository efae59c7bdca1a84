/*
 * Holds the regular pack list and the PFD pack list, either of which may be unset. Lookups by id
 * scan each list in order. getAnyPack tries the regular list before the PFD list.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.List;

public class LevelPacks implements IMarkerGsonSerializable {
    private List<LevelPack> levelPacks;
    private List<PFDLevelPack> pfdPacks;

    public LevelPacks() {
    }

    public LevelPacks(List<LevelPack> levelPacks, List<PFDLevelPack> pfdPacks) {
        this.levelPacks = levelPacks;
        this.pfdPacks = pfdPacks;
    }

    /**
     * Both counts treat an unset list as empty and return 0.
     */
    public int size() {
        return levelPacks == null ? 0 : levelPacks.size();
    }

    public int pfdSize() {
        return pfdPacks == null ? 0 : pfdPacks.size();
    }

    public List<LevelPack> getLevelPacks() {
        return levelPacks;
    }

    public List<PFDLevelPack> getPfdPacks() {
        return pfdPacks;
    }

    public void setLevelPacks(List<LevelPack> levelPacks) {
        this.levelPacks = levelPacks;
    }

    public void setPfdPacks(List<PFDLevelPack> pfdPacks) {
        this.pfdPacks = pfdPacks;
    }

    /**
     * Regular packs are searched first, so if both lists hold the same id the regular pack is
     * returned; null means neither list has it.
     */
    public LevelPack getAnyPack(String packId) {
        LevelPack pack = getPack(packId);
        return pack == null ? getPFDPack(packId) : pack;
    }

    /**
     * Linear scan that returns the first pack with an equal id; a null packId never matches, and a
     * pack whose id is null throws.
     */
    public LevelPack getPack(String packId) {
        if (levelPacks != null) {
            for (LevelPack levelPack : levelPacks) {
                if (levelPack.getId().equals(packId)) {
                    return levelPack;
                }
            }
        }
        return null;
    }

    public PFDLevelPack getPFDPack(String packId) {
        if (pfdPacks != null) {
            for (PFDLevelPack pfdPack : pfdPacks) {
                if (pfdPack.getId().equals(packId)) {
                    return pfdPack;
                }
            }
        }
        return null;
    }

    @Override
    public String toString() {
        return "LevelPacks{" +
                "levelPacks=" + levelPacks +
                ", pfdPacks=" + pfdPacks +
                '}';
    }
}
