/*
 * Keeps rounds in a list in insertion order; the constructor creates the list empty.
 */
package com.evbenix.template;

import com.alvovia.IMarkerGsonSerializable;

import java.util.ArrayList;
import java.util.List;

/**
 * Типовой класс для хранения списка раундов
 */
public class Rounds<T extends BaseRound> implements IMarkerGsonSerializable {
    private List<T> items;

    public Rounds() {
        this.items = new ArrayList<T>();
    }

    public void addRound(T round) {
        this.items.add(round);
    }

    public T getRound(int idx) {
        // An index at or past the end gives null instead of throwing; a negative index still
        // throws.
        return idx < items.size() ? items.get(idx) : null;
    }

    public List<T> getItems() {
        return items;
    }
}
