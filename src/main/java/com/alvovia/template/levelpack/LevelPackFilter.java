/*
 * Takes a pack item and a list of rounds and returns a filtered list of them.
 */
package com.alvovia.template.levelpack;

import java.util.List;

public interface LevelPackFilter<T extends LevelPackItem, S> {
    List<S> filter(T levelPack, List<S> rounds);
}
