/*
 * Abstract type that adds no members of its own; it only fixes LevelPackStorage's generic
 * parameters for screen classes to extend.
 */
package com.alvovia.template.screens;

import com.alvovia.common.storage.IGameData;
import com.alvovia.template.b.ids.LevelPackStorage;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;

public abstract class LevelPackScreenBase<L extends ILevel,LSD extends ILevelSD, GD extends IGameData> extends LevelPackStorage<L,LSD,GD> {


}
