/*
 * Checks InterstitialWaiter's timing: it reports time to show once the accumulated updates reach
 * the delay, stays so until reset, and at once for a zero delay.
 */
package com.dalnetec.finddifferent.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The pause between interstitials (GameData.minInterstitialDelay, in seconds here).
 */
public class InterstitialWaiterTest {

    @Test
    public void itIsTimeOnceTheDelayHasPassedUntilReset() {
        InterstitialWaiter waiter = new InterstitialWaiter(1.5f);
        assertFalse(waiter.isTimeToShow());
        waiter.update(1f);
        assertFalse(waiter.isTimeToShow());
        // 1 + 0.6 = 1.6 passes the 1.5 delay, while 1 alone did not.
        waiter.update(0.6f);
        assertTrue(waiter.isTimeToShow());
        waiter.update(1f);
        assertTrue(waiter.isTimeToShow());

        waiter.reset();
        assertFalse(waiter.isTimeToShow());
        assertTrue(new InterstitialWaiter(0f).isTimeToShow());
    }
}
