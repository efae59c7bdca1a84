package com.alvovia.texture;

import com.badlogic.gdx.graphics.Texture;

/**
 * TextureLoader always calls this on the render thread. A null texture means every source failed.
 */
public interface TextureListener {

    void onTextureLoaded(Texture _texture);
}
