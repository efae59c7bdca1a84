/*
 * Carries one version record: three integer version counters, a package id, the di flag, a list of
 * PromoMessage entries and a payload whose type is bounded by IGameData. Every field has a getter,
 * and all but promoMessages have a setter. Equality is by value over all seven fields, and isSame
 * is just that equality, so a received record can be compared against a stored one in one call.
 */
package com.alvovia.common.storage;

import com.alvovia.IMarkerGsonSerializable;

import java.util.List;

public class GameVersion<GD extends IGameData> implements IMarkerGsonSerializable {
    private int serverVersion;
    private int gameVersion;
    private int levelPacksVersion;
    private String newPackageId;
    /**
     * Starts false; it counts in equals and adds 1 or 0 to hashCode.
     */
    private boolean di = false;
    private List<PromoMessage> promoMessages;
    private GD gameData;

    public int getServerVersion() {
        return serverVersion;
    }

    public void setServerVersion(int serverVersion) {
        this.serverVersion = serverVersion;
    }

    public int getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(int gameVersion) {
        this.gameVersion = gameVersion;
    }

    public int getLevelPacksVersion() {
        return levelPacksVersion;
    }

    public void setLevelPacksVersion(int levelPacksVersion) {
        this.levelPacksVersion = levelPacksVersion;
    }

    public String getNewPackageId() {
        return newPackageId;
    }

    public void setNewPackageId(String newPackageId) {
        this.newPackageId = newPackageId;
    }

    public boolean isDi() {
        return di;
    }

    public void setDi(boolean di) {
        this.di = di;
    }

    public List<PromoMessage> getPromoMessages() {
        return promoMessages;
    }

    /**
     * Same as equals: null gives false, and two records match only if every counter, the package
     * id, di, the whole promo list and the payload all compare equal.
     */
    public boolean isSame(GameVersion oldGV) {
        return equals(oldGV);
    }

    public void setGameData(GD gameData) {
        this.gameData = gameData;
    }

    public GD getGameData() {
        return gameData;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing runtime classes rather than using instanceof means a subclass instance never
        // equals a plain GameVersion, even with identical fields.
        if (o == null || getClass() != o.getClass()) return false;

        GameVersion that = (GameVersion) o;

        if (di != that.di) return false;
        if (gameVersion != that.gameVersion) return false;
        if (levelPacksVersion != that.levelPacksVersion) return false;
        if (serverVersion != that.serverVersion) return false;
        if (newPackageId != null ? !newPackageId.equals(that.newPackageId) : that.newPackageId != null) return false;
        // List equality goes element by element in order, so the same promos in another order make
        // the records differ.
        if (promoMessages != null ? !promoMessages.equals(that.promoMessages) : that.promoMessages != null)
            return false;
        if (gameData != null ? !gameData.equals(that.gameData) : that.gameData != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        // Mixes the same fields as equals with the usual 31 multiplier, so equal records hash
        // alike. For example, versions 1, 2 and 3 give 1, then 31*1+2=33, then 31*33+3=1026 before
        // the object fields; overflow simply wraps.
        int result = serverVersion;
        result = 31 * result + gameVersion;
        result = 31 * result + levelPacksVersion;
        result = 31 * result + (newPackageId != null ? newPackageId.hashCode() : 0);
        result = 31 * result + (di ? 1 : 0);
        result = 31 * result + (promoMessages != null ? promoMessages.hashCode() : 0);
        result = 31 * result + (gameData != null ? gameData.hashCode() : 0);
        return result;
    }

    @Override public String toString() {
        return "GameVersion{" + "serverVersion=" + serverVersion + ", gameVersion=" + gameVersion + ", levelPacksVersion=" + levelPacksVersion + ", newPackageId='" + newPackageId + '\'' + ", di=" + di + ", promoMessages=" + promoMessages + ", gameData=" + gameData + '}';
    }
}
