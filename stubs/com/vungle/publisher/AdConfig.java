// Stand-in for the Vungle publisher SDK (defunct, not served by any registry): the options of one play.
package com.vungle.publisher;

public class AdConfig {
    private boolean incentivized;
    private boolean soundEnabled = true;

    public void setIncentivized(boolean incentivized) {
        this.incentivized = incentivized;
    }

    public void setSoundEnabled(boolean soundEnabled) {
        this.soundEnabled = soundEnabled;
    }
}
