package com.alvovia.template;

import com.alvovia.IMarkerGsonSerializable;
import com.alvovia.template.levelpack.storage.ILevel;
import com.evbenix.template.BaseRound;

/**
 * Basic round structure
 */
public abstract class SimpleRound extends BaseRound implements IMarkerGsonSerializable {
   
	/** This round was finished or skipped */
	protected boolean isFinishedOrSkipped = false;

	/** @return this round was finished or skipped */
	@Override
	public boolean isFinishedOrSkipped() {
		// Set to true once a skip is confirmed in RoundsController.offerSkip.
		// ContinuableRoundsController.onRoundSkipped only advances while this holds.
		return isFinishedOrSkipped;
	}

	/**@param isFinishedOrSkipped - set this round finished or skipped state*/
	@Override
	public void setFinishedOrSkipped(boolean isFinishedOrSkipped) {
		this.isFinishedOrSkipped = isFinishedOrSkipped;
	}

	/**
	 *  @return Level with this round
	 */
	public abstract ILevel getLevel();
	/**
	 *  @return round idx
	 */
	public abstract int getIdx();
	/**@return true if this round is finished*/
	public abstract boolean isFinished();
	/**mark this round as non finished*/
	public abstract void replay();
}
