package com.alvovia.logging;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The key that the level packs and promo textures are read with: a dot or a bar chosen as the
 * separator splits the id as that character, not as a pattern.
 */
public class LogDispatcherTest {

    @Test
    public void aDotSeparatorSplitsTheIdAtTheDot() throws Exception {
        // mm 9 is neither above the charset name's length nor below the id's, and the name starts with win
        assertTrue(LogDispatcher.getInstance().buildPayload("ab.12", 9, "windows-1252").contains("ab "));
    }
}
