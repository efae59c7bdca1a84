package com.alvovia.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.scenes.scene2d.Stage;

/**
 * Fits a stage or a camera to a virtual size, for dialogs with a custom camera.
 */
public class Layout {

    private Layout() {
    }

    /**
     * Updates the stage's viewport for the real screen size, keeping the world centred.
     */
    public static void fit(Stage stage, float width, float height) {
        stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
    }

    /**
     * Makes the camera show width by height, centred on that area.
     */
    public static void fit(Camera camera, float width, float height) {
        camera.viewportWidth = width;
        camera.viewportHeight = height;
        camera.position.set(width / 2, height / 2, 0);
        camera.update();
    }
}
