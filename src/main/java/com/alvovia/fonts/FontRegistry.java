package com.alvovia.fonts;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Fonts by id, each with its drawing offsets and its variants per screen resolution.
 */
public class FontRegistry {

    /**
     * A font with the offsets its texts shift by, and the font to use instead on each screen
     * resolution.
     */
    public static class FontData {
        public BitmapFont font;
        public int xOffset;
        public int yOffset;
        private final Map<Object, FontData> variants = new HashMap<Object, FontData>();

        public FontData(BitmapFont font, int xOffset, int yOffset) {
            this.font = font;
            this.xOffset = xOffset;
            this.yOffset = yOffset;
        }

        public void addVariant(Object resolution, FontData variant) {
            variants.put(resolution, variant);
        }

        /**
         * This font itself when no variant is given for the resolution.
         */
        public FontData getVariant(Object resolution) {
            FontData variant = variants.get(resolution);
            return variant != null ? variant : this;
        }
    }

    private final FontRegistry parent;
    private final Map<String, FontData> fonts = new LinkedHashMap<String, FontData>();

    /**
     * A font not found here is looked up in parent, which may be null.
     */
    public FontRegistry(FontRegistry parent) {
        this.parent = parent;
    }

    public FontData register(String id, BitmapFont font, int xOffset, int yOffset) {
        FontData data = new FontData(font, xOffset, yOffset);
        fonts.put(id, data);
        return data;
    }

    /**
     * Null when neither this registry nor its parent has the id.
     */
    public FontData getFont(String id) {
        FontData data = fonts.get(id);
        if (data == null && parent != null) {
            data = parent.getFont(id);
        }
        return data;
    }

    /**
     * Disposes the registered fonts; the parent's stay.
     */
    public void dispose() {
        for (FontData data : fonts.values()) {
            data.font.dispose();
        }
        fonts.clear();
    }
}
