package com.alvovia.crypto;

import com.badlogic.gdx.scenes.scene2d.ui.Image;

/**
 * An image of a clip: its actor is an Image drawing the library region stretched to the node's
 * size.
 */
public class ImageNode extends DisplayObject {

    /**
     * Size given by the library definition.
     */
    public int displayWidth, displayHeight;

    public ImageNode() {
        super(new Image(), DisplayType.eInstanceImage);
    }
}
