package com.alvovia.util;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Drawing helpers for screens.
 */
public class DrawUtils {

    private static final float[] vertices = new float[20];

    private DrawUtils() {
    }

    /**
     * Draws the region stretched over the rectangle, tinted with bottomColor at its bottom edge and
     * topColor at its top edge. With blend set, blending is on for the draw and the batch's
     * blending is restored after it. The batch must be drawing.
     */
    public static void drawRegion(Batch batch, TextureRegion region, float x, float y, float width, float height,
            Color bottomColor, Color topColor, boolean blend) {
        boolean blending = batch.isBlendingEnabled();
        if (blend && !blending) {
            batch.enableBlending();
        }
        float bottom = bottomColor.toFloatBits();
        float top = topColor.toFloatBits();
        float u = region.getU(), v = region.getV2(), u2 = region.getU2(), v2 = region.getV();
        int i = 0;
        i = put(i, x, y, bottom, u, v);
        i = put(i, x, y + height, top, u, v2);
        i = put(i, x + width, y + height, top, u2, v2);
        put(i, x + width, y, bottom, u2, v);
        batch.draw(region.getTexture(), vertices, 0, 20);
        if (blend && !blending) {
            batch.disableBlending();
        }
    }

    private static int put(int i, float x, float y, float color, float u, float v) {
        vertices[i++] = x;
        vertices[i++] = y;
        vertices[i++] = color;
        vertices[i++] = u;
        vertices[i++] = v;
        return i;
    }
}
