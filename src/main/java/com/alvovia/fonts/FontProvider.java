package com.alvovia.fonts;

/**
 * Gives the fonts FontCache serves.
 */
public interface FontProvider {

    FontRegistry.FontData getDefaultFontData();

    /**
     * Null when no font has the id.
     */
    FontRegistry.FontData getFontData(String id);
}
