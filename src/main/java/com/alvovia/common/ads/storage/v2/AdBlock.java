/*
 * Describes one ad block: an int probability, an AdType stored by its string code, and either a
 * list of AdPart candidates or an alias naming a list held elsewhere. When parts is null and alias
 * is set, needResolveAlias returns true, and setParts installs the resolved list. getAdPart and
 * getAdParts search parts for a given network and sub type, and the latter also filters by weight.
 */
package com.alvovia.common.ads.storage.v2;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.AdConstants;

import java.util.ArrayList;
import java.util.List;

public class AdBlock implements IMarkerGsonSerializable {
    private int probability;
    private String type;
    private List<AdPart> parts;
    private String alias;

    public AdBlock() {
    }

    /**
     * Callers pass the enum, but the block stores only its code, so getType returns the code and
     * getTypeE parses it back, giving null for an unknown code.
     */
    public AdBlock(int probability, AdConstants.AdType type, List<AdPart> parts, String alias) {
        this(probability, type.getValue(), parts, alias);
    }

    private AdBlock(int probability, String type, List<AdPart> parts, String alias) {
        this.probability = probability;
        this.type = type;
        this.parts = parts;
        this.alias = alias;
    }

    public boolean needResolveAlias() {
        return parts == null && alias != null;
    }

    public void setParts(List<AdPart> parts) {
        this.parts = parts;
    }

    public AdConstants.AdType getTypeE() {
        return AdConstants.AdType.fromValue(type);
    }

    public int getProbability() {
        return probability;
    }

    public String getType() {
        return type;
    }

    public List<AdPart> getParts() {
        return parts;
    }

    /**
     * Returns null when parts is null or nothing matches; a part whose network code is unknown
     * never matches a non-null adType.
     */
    public AdPart getAdPart(AdConstants.AdNetwork adType, String subTypeId) {
        AdPart result = null;
        if (parts != null)
            for (AdPart part : parts) {
                // first part of the network whose sub type equals subTypeId (both may be null)
                if (part.getAdType() == adType && !(part.getSubTypeId() == null ? (subTypeId != null) : !part.getSubTypeId().equals(subTypeId))) {
                    result = part;
                    break;
                }
            }
        return result;
    }

    /**
     * Collects every part for the network whose sub type equals subTypeId, where null matches only
     * null, and whose weight is at least rating. It returns null rather than an empty list when
     * nothing matches or parts is null. For example, with rating 50, weights 30 and 60 give a list
     * holding only the 60 part.
     */
    public List<AdPart> getAdParts(AdConstants.AdNetwork adType, String subTypeId, int rating) {
        List<AdPart> result = null;
        if (parts != null)
            for (AdPart part : parts) {
                if (part.getAdType() == adType) {
                    boolean isCurrent = false;
                    if (part.getSubTypeId() == null) {
                        if (subTypeId == null) {
                            isCurrent = checkWeight(part, rating);
                        }
                    } else {
                        if (part.getSubTypeId().equals(subTypeId)) {
                            isCurrent = checkWeight(part, rating);
                        }
                    }
                    if (isCurrent) {
                        if (result == null)
                            result = new ArrayList<AdPart>();
                        result.add(part);
                    }
                }
            }
        return result;
    }

    private boolean checkWeight(AdPart part, int rating) {
        return part.getWeight() >= rating;
    }

    public String getAlias() {
        return alias;
    }

    @Override
    public String toString() {
        return "AdBlock{" +
                "probability=" + probability +
                ", type='" + type + '\'' +
                ", alias=" + alias +
                ", parts=" + parts +
                '}';
    }
}
