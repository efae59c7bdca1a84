/*
 * Base dialog that runs one round at a time. It keeps the loaded rounds, the current round and a
 * per-round coin balance, and leaves finding, showing and scoring rounds to subclasses through
 * abstract callbacks. loadCurrentRound starts play by reporting the rounds, then either opens the
 * application's current round or replays the purchased one. continueLevel counts a gameplay, opens
 * the current round and may bring up the rate dialog or set the rate award. offerSkip and
 * offerClue confirm through dialogs and hand their results to Gdx.app.postRunnable, so that work
 * runs later on the application thread, after the dialog callback has returned.
 */
package com.alvovia.template;

import com.badlogic.gdx.Gdx;
import com.alvovia.common.AdConstants;
import com.alvovia.core.BaseGame;
import com.alvovia.screens.BaseDialog;
import com.evbenix.template.BaseApplication;
import com.evbenix.template.PurchaseConstants;
import com.evbenix.template.Rounds;

/**
 * Base controller of rounds
 */
public abstract class RoundsController<T extends SimpleRound, G extends BaseGame> extends BaseDialog<G> {
	
	/** collection of rounds */
	protected Rounds<T> rounds = new Rounds<T>();
	/** Current Round */
	protected T currentRound;
	
	/** Number of coins in the current round */
	protected int coinBalance;

	public RoundsController(String name, G owner) {
		super(name, owner, true, true, false);
	}

	/** @return a round by its idx */
	public abstract T getRound(int idx);
	
	/** @return Application */
	public abstract PromoApplication getApplication(); 
	
	public void loadCurrentRound() {
		 
		  // onRoundsLoaded runs before any round is opened or replayed.
		  onRoundsLoaded(rounds);
		  if (!getApplication().hasExtraReward()) {
			  openRound(getApplication().getCurrentRound(), true);			  
		  } else {			 
			  // When the application reports an extra reward, the round at getPurchaseIndex is
			  // replayed instead of the current one being opened.
			  replayRound(getApplication().getPurchaseIndex());
		  }
	  }
	
	/**
	 * Callback when the rounds are loaded
	 * @param rounds Loaded rounds
	 */
	protected abstract void onRoundsLoaded(Rounds<T> rounds);
	
    /** 
     * @param idx Index 
     * @return true if there is a round with such idx 
     */
    protected boolean hasRound(int idx, boolean tryFirstDefault) {
    	// With tryFirstDefault, a missing idx still counts as present when round 0 exists.
    	return getRound(idx)!=null || (tryFirstDefault && getRound(0)!=null);
    }
    
    /**
     * Opens the specified round
     * @param idx Index of the round
     */
    private void openRound(int idx, boolean tryFirstDefault) {
    	
    	currentRound = getRound(idx);  
    	// The balance is set before the fallback below, so it does not depend on which round is
    	// finally chosen.
    	coinBalance = getApplication().getRoundCount();
    	// Falls back to round 0 only when asked. The application's current index is then set to
    	// the round actually opened, so an unknown 7 becomes 0.
    	if (currentRound==null && tryFirstDefault)
    		currentRound = getRound(0); 
    	if (currentRound!=null)
    		getApplication().setCurrentRound(currentRound.getIdx());
    	if (currentRound==null) {
    		// With no round at all, the rate award is switched off, currentRound stays null, and
    		// neither onRoundSelected nor onRoundOpened runs.
    		setDoRateAward(false);
    	} else {
	    	onRoundSelected(currentRound.getIdx(), currentRound, tryFirstDefault);
	    	onRoundOpened();
    	}
    }
    
    /** Replays the round with the given index */
    private void replayRound(int idx) {
    	
    	// Reads from rounds directly rather than through the abstract getRound, and resets the
    	// round with replay before the balance is set.
    	currentRound = rounds.getRound(idx);
    	currentRound.replay();
    	coinBalance = getApplication().getRoundCount();
    	onRoundSelected(currentRound.getIdx(), currentRound, true);
    	onRoundOpened();
    }
       

	/**
	 * Callback to open a round
	 * @param idx Index of the round
	 * @param currentRound Selected round
	 * @param tryFirstDefault 
	 */
	protected abstract void onRoundSelected(int idx, T currentRound, boolean tryFirstDefault);
	/** Callback: round is selected */
	protected abstract void onRoundOpened();
	/** Callback: round is skipped */
	protected abstract void onRoundSkipped();
	
	/**
	 * @param rated rate award flag
	 */
	public abstract void setDoRateAward(boolean rated);

	/**
	 * Pay coins to skip the current round
	 * @param price Price
	 * @param title Dialog title
	 * @param onPostponed Called after the round is skipped
	 */
	protected void offerSkip(final int price, final String title, final String description,
			final Runnable onPostponed) {
			
		// Full-version players skip with no price check and no coin reset; everyone else must
		// first pass canAfford(-price).
		if (!getApplication().isFullVersion()) {
			if (!getApplication().canAfford(-price)) {
				// Too few coins: yes posts dispatchPurchase, and no does nothing.
				getApplication().getDialogHandler().showDialog(getApplication().localize("not_enough_coins"), 
					   	getApplication().localize("you_do_not_have_enough_coins_for_skip_level"), new Runnable() {
	        	      									@Override
	        	      									public void run() {
	        	      										Gdx.app.postRunnable(new Runnable() {
	        	      											@Override
	        	      											public void run() {
	        	      												getApplication().dispatchPurchase();
	        	      											}
	        	      										});       	    			  				
	        	      									}
	        	      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
			} else {
		
				getApplication().getDialogHandler().showDialog(title, 
	            		 		getApplication().localize("do_you_really_want_to_postpone_level"), new Runnable() {
	        	   
	        	      									@Override
	        	      									public void run() {
	                                                        // The round is marked and coinBalance zeroed before
	                                                        // the posted task runs, so onRoundSkipped sees the
	                                                        // skipped flag and a balance of 0; price is used
	                                                        // only in the check above.
	                                                        getCurrentRound().setFinishedOrSkipped(true);
	        	      									    resetCoins();
	        	      										Gdx.app.postRunnable(new Runnable() {
	        	      											@Override
	        	      											public void run() {
	        	      												// onPostponed runs before onRoundSkipped.
	        	      												if (onPostponed != null)
	        	      													onPostponed.run();
	        	      												onRoundSkipped();
	        	      											}
	        	      										});
	        	      									}
	        	      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
			}
		} else {
			getApplication().getDialogHandler().showDialog(title, 
            		 		getApplication().localize("do_you_really_want_to_postpone_level_fv"), new Runnable() {
        	   
        	      									@Override
        	      									public void run() {
                                                        // Full version: the round is marked, but coinBalance
                                                        // is kept.
                                                        getCurrentRound().setFinishedOrSkipped(true);								
        	      										Gdx.app.postRunnable(new Runnable() {
        	      											@Override
        	      											public void run() {
        	      												if (onPostponed != null)
        	      													onPostponed.run();
        	      												onRoundSkipped();
        	      											}
        	      										});
        	      									}
        	      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
		}
	}
	
	/**
	 *  @param price the cost per clue
	 *  @param title Dialog title
	 *  @param onClue Called when the clue is granted
	 *  @param showMsg Ask for confirmation first
	 */
	protected void offerClue(final int price, final String title, final String description, 
			                 final Runnable onClue, final boolean showMsg  ) {
		
		if (!getApplication().isFullVersion()) {
			if (!getApplication().canAfford(-price)) {
				// With purchase type NONE, navigateTo is called instead of showing the purchase
				// dialog.
				if (getApplication().getPurchaseType() != PurchaseConstants.PurchaseType.NONE)
					getApplication().getDialogHandler().showDialog(getApplication().localize("not_enough_coins"), 
						getApplication().localize("you_do_not_have_enough_coins_for_tips"), new Runnable() {    	      								
	        	      									@Override
	        	      									public void run() {
	        	      										Gdx.app.postRunnable(new Runnable() {
	        	      											@Override
	        	      											public void run() {
	        	      												getApplication().dispatchPurchase();
	        	      											}
	        	      										});       	    			  				
	        	      									}
	        	      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
				
				else 			 
					getApplication().navigateTo(getApplication().localize("not_enough_coins"));
			} else if (showMsg) {
				getApplication().getDialogHandler().showDialog(title, 
            		 				getApplication().format("do_you_really_want_to_get_a_clue", price), new Runnable() {
					
        	      							 @Override
        	      										public void run() {
        	      											 // Coins leave the application only on confirmation.
        	      											 // If addCoins reports false, the round balance is
        	      											 // unchanged and onClue does not run.
        	      											 if ( getApplication().addCoins(-price)) {
        	      												 // The application's getStarsPerRound, not this
        	      												 // class's private method of the same name, sets how
        	      												 // far the round balance drops.
        	      												 spendCoins(getApplication().getStarsPerRound());
        	      												 Gdx.app.postRunnable(new Runnable() {
      				        	      											@Override
      				        	      											public void run() {
      				        	      												if (onClue != null)
      				        	      													onClue.run();
      				        	      											}
        	      												 				});
        	      											 }
        	      										}
        	      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
			} else 
				 if ( getApplication().addCoins(-price)) {
					 spendCoins(getApplication().getStarsPerRound());
				   	 Gdx.app.postRunnable(new Runnable() {
			        		   @Override
			        		   public void run() {
			        			   if (onClue != null)
			        				   onClue.run();
			        		   }
			        	   	});
                }
		} else if (showMsg) {
			// Full version: no coins are charged, with or without the dialog.
			getApplication().getDialogHandler().showDialog(title, 
    		 				getApplication().localize("do_you_really_want_to_get_a_clue_fv"), new Runnable() {
		
			      							 @Override
			      										public void run() {
			      												 Gdx.app.postRunnable(new Runnable() {
			    				        	      											@Override
			    				        	      											public void run() {
			    				        	      												if (onClue != null)
			    				        	      													onClue.run();
			    				        	      											}
			    	      												 				});
			      										}
			      								}, null, getApplication().localize("yes"), getApplication().localize("no"));
		} else 
		  Gdx.app.postRunnable(new Runnable() {
     		   @Override
     		   public void run() {
     			   if (onClue != null)
     				   onClue.run();
     		   }
     	   	}); 		
	}
	
	/** Reduces the coin balance, not below the level minimum */
	protected void spendCoins(int nCoins) {
		
		// The balance never ends below getLevelCount. With a balance of 10, a spend of 4 and a
		// level count of 8, the result 6 is raised to 8.
		coinBalance-=nCoins;
		if (coinBalance<getApplication().getLevelCount())
			coinBalance = getApplication().getLevelCount();				
	}

	/**
	 * Reset coin balance
	 */
	protected void resetCoins() {
		
        coinBalance = 0;		
	}
    
	
	public void continueLevel() {
				  		
		// The gameplay is counted before the checks, so the comparison with getRateGameplays
		// includes this one.
		getApplication().incrementGameplays();
		if (canContinue()) {
	        // No fallback to round 0 here.
	        openRound(getApplication().getCurrentRound(), false);    
	        // The test is equality, so the dialog appears only when the count hits the value
	        // exactly.
	        if (getApplication().isRatingAllowed() && getApplication().getGameplaysCount()==getApplication().getRateGameplays()) {
	        	showRateDialog();
	        } else if (getApplication().getAdMode() != AdConstants.ProviderChoice.NONE) {		     
	        	int currentRound = getApplication().getCurrentRound();
	        	// For rounds past 3, the index is raised by one before the modulo. With round 5
	        	// and an interval of 3, 6 % 3 is 0, so getStarsPerRound runs; rounds 0 to 3 never
	        	// trigger it.
	        	if (currentRound > 3) {
	        		currentRound++;
	        		if (currentRound % getApplication().getAdInterval() == 0) 
	        		    getStarsPerRound();
	        	}
	        }
	    }  else {
	    	 // When canContinue is false, the index equal to the number of items is opened without
	    	 // fallback, and openRound handles whatever getRound returns for it.
	    	 openRound(rounds.getItems().size(), false);
	    }
	}

	/** Shows the rate dialog */
	private void showRateDialog() {
		// The reward wording, with getMaxRounds filled in, is used only when BaseApplication
		// reports input blocked and the game is not the full version.
		String rateLater = BaseApplication.getInstance().isInputBlocked() && !getApplication().isFullVersion() ? 
				               getApplication().format("if_you_like_our_game", 
				            		                              BaseApplication.getInstance().getMaxRounds()) :
				                           getApplication().localize("if_you_like_our_game_no_reward");
		
		getApplication().getDialogHandler().showDialog(getApplication().localize("rate_this_game"), 
	               rateLater, new Runnable() {					
		          						@Override
		          								public void run() {
		          									getApplication().getEventSink().logEventWithParams("Feedback", "Rate dialog", "yes");
		          									// Accepting opens the default URL and sets the rate
		          									// award on the application.
		          									getApplication().getIdentity().openDefaultUrl();
		          									getApplication().setDoRateAward(true);
		          								}
		          							}, new Runnable() {
		          								@Override
		          								public void run() {
		          									getApplication().getEventSink().logEventWithParams("Feedback", "Rate dialog", "no");
		          									// Declining pushes the count negative, so the
		          									// equality in continueLevel is met only much later.
		          									// With getRateGameplays() returning 3, the count becomes
		          									// -13.
		          									getApplication().setGameplaysCount(-(getApplication().getRateGameplays() * 4 + 1));
		          								}
		          							}, getApplication().localize("rate"), getApplication().localize("cancel"));
	}	
	
	private boolean getStarsPerRound() {
		
		boolean result = false;
        // Only in ADVAR mode does this set the rate award and return true.
        if (getApplication().getAdMode() == AdConstants.ProviderChoice.ADVAR) {
        	result = true;
        	setDoRateAward(true);
        }
        
        return result;
	}

	/**
	 * Hook
	 * @return if can continue playing
	 */
	public boolean canContinue() {
		// Returning false makes continueLevel open the index equal to the round count instead of
		// the current round.
		return true;
	}

	/**
	 * Prepare rounds
	 */
	protected abstract void prepareRound();

	/** @return Current Round */
	public T getCurrentRound() {
		return currentRound;
	}

	/** Show current round */
	public abstract void showRound();

	/** Show finished rounds */
	public abstract void showFinished();

}
