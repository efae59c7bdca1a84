package com.alvovia.util;

/**
 * The virtual design size of the screens, in world units. The game sets it from its screen
 * metrics before the first screen is made; 800 by 480 until then.
 */
public class ScreenSize {

    public static float width = 800;
    public static float height = 480;

    private ScreenSize() {
    }
}
