/*
 * Read-only promo entry holding a weight, package and store ids, a text map, a link, a color and
 * an AdPartLoc placement. getStoreId substitutes packageId when no store id is set. equals and
 * hashCode compare all seven fields by value, which lets GameVersion compare whole promo lists.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.common.ads.storage.v2.AdPartLoc;

import java.util.Map;

public class PromoMessage implements IMarkerGsonSerializable {
    private int weight;
    private String packageId;
    private String storeId; // default = packageId
    private Map<String, String> text;
    private String link;
    private String color;
    private AdPartLoc loc;

    public int getWeight() {
        return weight;
    }

    public String getPackageId() {
        return packageId;
    }

    /**
     * The fallback lives only in this getter: equals and hashCode use the raw field. So a message
     * with storeId null and one with storeId equal to packageId are unequal, even though both
     * getters return the same id.
     */
    public String getStoreId() {
        return storeId != null ? storeId : packageId;
    }

    public Map<String, String> getText() {
        return text;
    }

    public String getLink() {
        return link;
    }

    public String getColor() {
        return color;
    }

    public AdPartLoc getLoc() {
        return loc;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        PromoMessage that = (PromoMessage) o;

        if (weight != that.weight) return false;
        if (color != null ? !color.equals(that.color) : that.color != null) return false;
        if (link != null ? !link.equals(that.link) : that.link != null) return false;
        if (packageId != null ? !packageId.equals(that.packageId) : that.packageId != null) return false;
        if (storeId != null ? !storeId.equals(that.storeId) : that.storeId != null) return false;
        if (text != null ? !text.equals(that.text) : that.text != null) return false;
        if (loc != null ? !loc.equals(that.loc) : that.loc != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes the same seven fields that equals checks, starting from weight; for example,
        // weight 2 with every other field null gives 2*31^6.
        int result = weight;
        result = 31 * result + (packageId != null ? packageId.hashCode() : 0);
        result = 31 * result + (storeId != null ? storeId.hashCode() : 0);
        result = 31 * result + (text != null ? text.hashCode() : 0);
        result = 31 * result + (link != null ? link.hashCode() : 0);
        result = 31 * result + (color != null ? color.hashCode() : 0);
        result = 31 * result + (loc != null ? loc.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "PromoMessage{" + "weight=" + weight + ", packageId='" + packageId + '\'' + ", storeId='" + storeId + '\'' + ", text=" + text + ", link='" + link + '\'' + ", color='" + color + '\'' + ", loc='" + loc + '\'' + '}';
    }
}
