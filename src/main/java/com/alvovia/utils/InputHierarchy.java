package com.alvovia.utils;

import com.alvovia.crypto.MovieClip;

/**
 * Local hierarchy of input events. Input already runs down a clip's own children through its
 * scene2d group, so install has nothing to add.
 */
public class InputHierarchy {

    private InputHierarchy() {
    }

    public static void install(MovieClip panel) {
    }
}
