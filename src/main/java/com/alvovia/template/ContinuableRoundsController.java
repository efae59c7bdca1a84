package com.alvovia.template;

import com.alvovia.core.BaseGame;
import com.alvovia.logging.LogDispatcher;

/**
 * Basic round controller structure
 */
public abstract class ContinuableRoundsController<T extends SimpleRound, G extends BaseGame> extends RoundsController<T, G> {
	
	public ContinuableRoundsController(String name, G owner) {
		super(name, owner);
	}
	
	@Override
	public abstract PromoApplication getApplication();

	/**Hook*/
	@Override
	protected void onRoundOpened() { 	
	}
	
	/** Scale the coin balance by the coin ratio on replay */
	protected void scaleCoinBalance() {

	      if (getApplication().hasExtraReward()) {		
              // The float division is truncated back to int, so a balance of 10 with ratio 3.0
              // becomes 3.
              coinBalance/=getCoinRatio();
          }	
	}            										
											
	/** Complete the current round and show the next one */
	public void completeRound() {		
    	 if (!getApplication().hasExtraReward()) {
    	     prepareRound(); 
    	 }
    	 scaleCoinBalance();
         // Coins are paid out unless trial mode applies and the round is already completed.
         if (!(getApplication().isTrialMode() && getApplication().isRoundCompleted()))		   		
        	getApplication().addCoins(coinBalance);		   
         
         // In extra-reward mode the round is neither marked nor advanced.
         if (!getApplication().hasExtraReward()) {
        	 if (currentRound.isFinished())
      		    getApplication().markRoundCompleted();
        	 getApplication().nextRound();
         }
         
        if (hasRound(getApplication().getCurrentRound(), false))
            showRound();
        else  
            showFinished();
	}
	
	/** get current ratio */
	public abstract float getCoinRatio();

	/** skip clicked */
	@Override
	protected void onRoundSkipped() {
		if (currentRound.isFinishedOrSkipped())
			completeRound();
	}	
	
	/** continue clicked */
	@Override
	public boolean canContinue() {

        try {
			// Lets the game get ready what it shows between rounds (its onShow preloads the
			// interstitial, which the round's own timer shows). Failures are logged and do not stop
			// the check.
			owner.onShow();
		} catch (Exception e) {
			LogDispatcher.getInstance().logError("in continueClicked e:" + e, e);
		}

        // Returns false in extra-reward mode, which sends continueLevel to its no-continue branch.
        return !getApplication().hasExtraReward();
	}
	

}
