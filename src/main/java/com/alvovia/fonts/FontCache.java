package com.alvovia.fonts;

/**
 * Serves the fonts of a FontProvider in their variant for the screen resolution given at init.
 */
public class FontCache {
    private static FontCache instance = null;

    private final FontProvider provider;
    private final Object resolution;
    private boolean inDefault;

    private FontCache(FontProvider provider, Object resolution) {
        this.provider = provider;
        this.resolution = resolution;
    }

    public static void init(FontProvider provider, Object resolution) {
        instance = new FontCache(provider, resolution);
    }

    /**
     * Null until init has run.
     */
    public static FontCache getInstance() {
        return instance;
    }

    /**
     * The font with the id, or the provider's default font when the id is unknown. Null when
     * neither exists; the default is asked once, so a provider whose default font is itself looked
     * up here gets null rather than a loop.
     */
    public FontRegistry.FontData getFont(String id) {
        FontRegistry.FontData data = provider.getFontData(id);
        if (data == null && !inDefault) {
            inDefault = true;
            try {
                data = provider.getDefaultFontData();
            } finally {
                inDefault = false;
            }
        }
        return data != null ? data.getVariant(resolution) : null;
    }
}
