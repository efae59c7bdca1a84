/*
 * Base for game screens that sends both readGameData and getApplication to the storage returned by
 * getStorageImpl. Round loading, saving and promo calls in LevelPackRoundsScreen therefore all go
 * through that one abstract hook.
 */
package com.alvovia.template.b.ids;

import com.alvovia.core.BaseGame;
import com.alvovia.template.PromoApplication;
import com.alvovia.template.base.LevelPackManager;
import com.alvovia.template.base.LevelPackRoundsScreen;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;

public abstract class LevelPackGameScreen<L extends ILevel, LSD extends ILevelSD, G extends BaseGame> extends LevelPackRoundsScreen<L,LSD,G> {

	@Override
	public LevelPackManager readGameData() {
		return getStorageImpl();
	}

	@Override
	public PromoApplication getApplication() {
		return getStorageImpl();
	}
	public abstract LevelPackStorage getStorageImpl();

	public LevelPackGameScreen(String activityLabel, G game) {
		super(activityLabel, game);
	}

}
