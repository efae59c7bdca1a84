/*
 * A LevelPack with an extra package id and a map of condition descriptions. LevelPacks keeps these
 * in their own list, and because it extends LevelPack, getAnyPack can return one.
 */
package com.alvovia.template.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.Map;

public class PFDLevelPack extends LevelPack implements IMarkerGsonSerializable {
    private String packageId;
    private Map<String, String> conditionDesc;

    public String getPackageId() {
        return packageId;
    }

    public void setPackageId(String packageId) {
        this.packageId = packageId;
    }

    public Map<String, String> getConditionDesc() {
        return conditionDesc;
    }

    public void setConditionDesc(Map<String, String> conditionDesc) {
        this.conditionDesc = conditionDesc;
    }

    @Override
    public String toString() {
        // Prints its own fields and then appends the inherited LevelPack string.
        return "PFDLevelPack{" +
                "packageId='" + packageId + '\'' +
                ", conditionDesc=" + conditionDesc +
                "} " + super.toString();
    }
}
