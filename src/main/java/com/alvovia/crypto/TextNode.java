package com.alvovia.crypto;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Align;

/**
 * A text of a clip, drawn with a BitmapFont inside the node's box. The horizontal alignment is
 * Align.left, center or right; the vertical one, set by setVertDirect, is Align.bottom, center or
 * top.
 */
public class TextNode extends DisplayObject {

    /**
     * Draws the node's text where the actor stands.
     */
    static class TextActor extends Actor {
        TextNode node;

        @Override
        public void draw(Batch batch, float parentAlpha) {
            node.drawText(batch, parentAlpha);
        }
    }

    private final BitmapFont font;
    private final String initialText;
    private String text;
    private final int align;
    private final Color color;
    private final Color drawColor = new Color();
    private final GlyphLayout glyphLayout = new GlyphLayout();
    private float xOffset, yOffset;
    private boolean textWrap;
    private int vertDirect = Align.center;

    public TextNode(BitmapFont font, String text, int align, Color color) {
        super(new TextActor(), DisplayType.eInstanceText);
        ((TextActor) actor).node = this;
        this.font = font;
        this.initialText = text;
        this.text = text;
        this.align = align;
        this.color = new Color(color);
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    /**
     * Restores the text the library gave.
     */
    public void reset() {
        this.text = initialText;
    }

    public void setXOffset(float xOffset) {
        this.xOffset = xOffset;
    }

    public void setYOffset(float yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * With wrap on, lines break at the box width.
     */
    public void setTextWrap(boolean textWrap) {
        this.textWrap = textWrap;
    }

    /**
     * Align.bottom, center or top: the edge of the box the text keeps to.
     */
    public void setVertDirect(int vertDirect) {
        this.vertDirect = vertDirect;
    }

    public void setClickable(boolean clickable) {
        actor.setTouchable(clickable ? Touchable.enabled : Touchable.disabled);
    }

    /**
     * The actor's scale is applied through the font's scale, which is restored afterwards.
     */
    void drawText(Batch batch, float parentAlpha) {
        // A zero scale draws nothing, and the font refuses it.
        if (text == null || text.length() == 0 || font == null || actor.getScaleX() == 0 || actor.getScaleY() == 0) {
            return;
        }
        float oldScaleX = font.getData().scaleX;
        float oldScaleY = font.getData().scaleY;
        boolean scaled = actor.getScaleX() != 1 || actor.getScaleY() != 1;
        if (scaled) {
            font.getData().setScale(oldScaleX * actor.getScaleX(), oldScaleY * actor.getScaleY());
        }
        drawColor.set(color).mul(actor.getColor());
        drawColor.a *= parentAlpha;
        float width = actor.getWidth() * actor.getScaleX();
        float height = actor.getHeight() * actor.getScaleY();
        glyphLayout.setText(font, text, 0, text.length(), drawColor, width, align, textWrap, null);
        float top = actor.getY() + actor.getHeight();
        float y;
        if ((vertDirect & Align.top) != 0) {
            y = top;
        } else if ((vertDirect & Align.bottom) != 0) {
            y = top - height + glyphLayout.height;
        } else {
            y = top - (height - glyphLayout.height) / 2;
        }
        font.draw(batch, glyphLayout, actor.getX() + xOffset, y + yOffset);
        if (scaled) {
            font.getData().setScale(oldScaleX, oldScaleY);
        }
    }
}
