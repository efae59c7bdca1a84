package com.alvovia.texture;

/**
 * Called after a texture has been set on its Image. It is not called when loading fails.
 */
public interface CompletionCallback {

    void onComplete();
}
