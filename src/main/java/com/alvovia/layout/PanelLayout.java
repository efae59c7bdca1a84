package com.alvovia.layout;

import com.alvovia.crypto.MovieClip;

/**
 * Lays a screen panel out again after its creation.
 */
public class PanelLayout {

    private PanelLayout() {
    }

    /**
     * Places every child of the panel again for the panel's current size and the children's
     * alignment.
     */
    public static void apply(MovieClip panel) {
        panel.relayout();
    }
}
