/*
 * Empty marker interface that bounds the pack type LevelPackFilter accepts.
 */
package com.alvovia.template.levelpack;

public interface LevelPackItem {
}
