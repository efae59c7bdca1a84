/*
 * Screen the game can dispose; BaseGame.dispose calls this on its current screen.
 */
package com.alvovia.core;

public interface Screen {

    void dispose();
}
