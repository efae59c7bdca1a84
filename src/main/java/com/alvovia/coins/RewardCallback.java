package com.alvovia.coins;

/**
 * Single-method callback reporting one integer result.
 */
public interface RewardCallback {

    void onResult(int _result);
}
