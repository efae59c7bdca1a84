package com.alvovia.texture;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Sprite;
import com.badlogic.gdx.scenes.scene2d.utils.SpriteDrawable;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.alvovia.logging.LogDispatcher;

/**
 * Puts a loaded texture onto an Image, then fires the completion callback.
 */
public class TextureApplier implements TextureListener {

    private Image image;
    private CompletionCallback completion;

    public TextureApplier(Image _image, CompletionCallback _completion) {
        super();
        image = _image;
        completion = _completion;
    }

    @Override
    public void onTextureLoaded(Texture _texture) {
        // A null texture means loading failed. The image is left as it was and completion is not
        // called.
        if (_texture == null) {
            return;
        }
        // Errors are logged, not thrown, because this runs from postRunnable on the render thread.
        try {
            image.setDrawable(new SpriteDrawable(new Sprite(_texture)));
            if (completion != null) {
                completion.onComplete();
            }
        } catch (Exception e) {
            LogDispatcher.getInstance().logError("TextureApplier cannot textureLoaded texture:" + _texture + " e:" + e, e);
        }
    }
}
