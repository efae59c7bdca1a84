/*
 * Wraps a level's background, author fields and list of LevelItem entries, and derives completion
 * from each item's found flag.
 */
package com.dalnetec.finddifferent.levelpack.storage;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.storage.ILevel;

import java.util.List;

public class Level implements IMarkerGsonSerializable, ILevel{
	private String author;
	private String authorLink;
	private String bg;
	private List<LevelItem> items;

	/**
	 * Stops at the first unfound item. An empty list counts as all found, and items must not be
	 * null here or in the counts below.
	 */
	public boolean isAllItemsFound() {
		for (LevelItem item : items) {
			if(!item.isFound())
				return false;
		}
		return true;
	}

	public int getCount(){
		return items.size();
	}

	public int getFoundCount(){
		int count = 0;
		for (LevelItem item : items) {
			// Adds one for each found item, so 3 found items out of 5 give 3.
			count += item.isFound() ? 1 : 0;
		}
		return count;
	}

	@Override
	public String getBg() {
		return bg;
	}

	public List<LevelItem> getItems() {
		return items;
	}

	public String getAuthor() {
		return author;
	}
	public String getAuthorLink() {
		return authorLink;
	}

	@Override
	public String toString() {
		return "Level{" +
				"bg='" + bg + '\'' +
				", author='" + author + '\'' +
				", items=" + items +
				", authorLink='" + authorLink + '\'' +
				'}';
	}
}
