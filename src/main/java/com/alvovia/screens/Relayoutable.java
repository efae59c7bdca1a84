/*
 * Declares a single relayout hook for types that can redo their layout.
 */
package com.alvovia.screens;

public interface Relayoutable {

    public void relayout();
}
