package com.alvovia.template.base;

import com.alvovia.core.BaseGame;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.template.ContinuableRoundsController;
import com.alvovia.template.PromoApplication;
import com.alvovia.template.SimpleRound;
import com.alvovia.template.levelpack.storage.ILevel;
import com.alvovia.template.levelpack.storage.ILevelSD;
import com.alvovia.template.levelpack.storage.LevelPackSD;
import com.alvovia.template.levelpack.storage.Round;
import com.evbenix.template.Rounds;

import java.util.List;

public abstract class LevelPackRoundsScreen<L extends ILevel,LSD extends ILevelSD, G extends BaseGame> extends ContinuableRoundsController<Round<L, LSD>, G> {




    /**
     * Gets the first unfinished round at or after the given index.
     *
     * @param roundIndex the roundIndex
     * @return the round, or null if there is none
     */
    @Override
    public Round<L, LSD> getRound(int roundIndex) {
        return findUnfinishedRound(roundIndex);
    }

    @Override
    public PromoApplication getApplication() {
        return readGameData();
    }

    public LevelPackRoundsScreen(String activityLabel, G game) {
        super(activityLabel, game);
    }

    @Override
    public void onFocusChanged(boolean active) {
        super.onFocusChanged(active);
        saveProgress();
    }

    @Override
    public void cancel() {
        saveProgress();
    }

    /**
     * Saves the state of every loaded round unless the game data reports an extra reward. It runs
     * on activation change, on cancel and before each round.
     */
    public void saveProgress() {
        if (!readGameData().hasExtraReward()) {

            saveRoundStates();
        }
    }

    @Override
    protected void onRoundsLoaded(Rounds rounds){
        // Loads the rounds for the current pack and the mode from getDifficulty. A null list
        // counts as a load failure: no rounds are added, and the user is sent to an error message
        // instead.
        List<Round> roundList = readGameData().loadLevelPackRounds(readGameData().getCurrentLevelPackId(), readGameData().getDifficulty());
        if (roundList != null){
            for (Round round : roundList) {
                rounds.addRound(round);
            }
        } else {
            LogDispatcher.getInstance().logWarning("while fillRounds roundList==null");
            readGameData().navigateTo(readGameData().localize("error_while_loading_levels"));
        }

    }

    @Override
    protected void prepareRound(){
        saveProgress();
    }

    /**
     * Builds a fresh LevelPackSD from every round in list order and saves it whole. The saved pack
     * state therefore mirrors the full round list, not only the round that changed.
     */
    public void saveRoundStates() {

        LevelPackSD levelPackSD = new LevelPackSD();
        for (Round round : rounds.getItems()) {
            levelPackSD.addLevelSD(round.getLevelSD());
        }
        readGameData().saveLevelPackSD(levelPackSD);
    }


    @Override
    public void setDoRateAward(boolean doRateAward) {

    }

    /**
     * Returns null without scanning when roundIndex is at or past the list size. Otherwise it
     * returns the first unfinished round in list order whose getIdx is at least roundIndex.
     */
    public Round<L,LSD> findUnfinishedRound(int roundIndex){
        if (roundIndex < rounds.getItems().size()){
            for (Round round : rounds.getItems()) {
                if (roundIndex <= round.getIdx() && !round.getLevelSD().isFinnished()) {
                    return round;
                }
            }
        }
        return null;
    }

    public abstract LevelPackManager readGameData();


}
