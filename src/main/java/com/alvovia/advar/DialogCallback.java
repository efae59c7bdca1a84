package com.alvovia.advar;

import com.badlogic.gdx.graphics.Texture;

/**
 * Use this listener to fill UI components with prepared ad data and display a prepared promo.
 */
public interface DialogCallback {
    /**
     * Receive text data for promo such as title and body.
     * @param title dialog title
     * @param body dialog body
     * @param reward reward value, 0 if there is no reward
     * @param dialog the dialog component itself
     */
    void onPromoReady(String title, String body, int reward, DialogManager dialog);

    /**
     * Receive loaded image
     * @param imageTexture the image for promo
     */
    void onImageLoaded(Texture imageTexture);
}
