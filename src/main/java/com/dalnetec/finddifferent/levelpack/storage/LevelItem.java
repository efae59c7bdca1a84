/*
 * Holds one item's stored coordinates and values, plus a found flag and an index that exist only
 * in memory.
 */
package com.dalnetec.finddifferent.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;

public class LevelItem implements IMarkerGsonSerializable{
	private int x; public int getX() { return x;}
	private int y; public int getY() { return y;}
	/**
	 * found and idx are transient, so they are not part of the serialized form, and init must be
	 * called after loading to set them.
	 */
	private transient boolean found; public boolean isFound() {return found;}
	private transient int idx; public int getIdx() { return idx; };

	private int xLeft; public int getxLeft() { return xLeft; }
	private int yTop ; public int getyTop() { return yTop; }
	private int r ; public int getR() { return r; }
	private String f ; public String getF() { return f; }

	public void LevelItem() {}

	public void init(int idx, boolean found){
		this.idx = idx;
		this.found = found;
	}

	/**
	 * Changes only found and leaves idx as init set it.
	 */
	public void setFound(boolean found){
		this.found = found;
	}

	@Override
	public String toString() {
		return "LevelItem{" +
				"x=" + x +
				", y=" + y +
				", found=" + found +
                ", xLeft=" + xLeft +
                ", yTop=" + yTop +
                ", r=" + r +
                ", f=" + f +
                '}';
	}
}
