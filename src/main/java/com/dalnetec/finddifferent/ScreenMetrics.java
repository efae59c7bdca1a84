package com.dalnetec.finddifferent;

import com.dalnetec.finddifferent.GameConfig.ScreenResolution;

/**
 * Sizes of the screen: the real one in pixels and the virtual one the screens are laid out in.
 * The virtual size is the real size times the scale, so the asset resolution's width fills the
 * screen and the height follows the screen's aspect.
 */
public class ScreenMetrics {

    private static ScreenMetrics instance;

    private ScreenResolution resolution;
    private int width;
    private int height;
    private float scale;

    private ScreenMetrics(ScreenResolution resolution, int width, int height, boolean portrait, float scale) {
        this.resolution = resolution;
        this.width = width;
        this.height = height;
        this.scale = scale;
    }

    /**
     * @param resolution the asset resolution in use
     * @param width      real width in pixels
     * @param height     real height in pixels
     * @param portrait   true when the screen is held upright (the sizes are kept as given)
     * @param scale      virtual units per real pixel
     */
    public static void init(ScreenResolution resolution, int width, int height, boolean portrait, float scale) {
        instance = new ScreenMetrics(resolution, width, height, portrait, scale);
    }

    /**
     * Null until init runs.
     */
    public static ScreenMetrics getInstance() {
        return instance;
    }

    /** @return virtual width; portrait swaps the sides */
    public int getWidth(boolean portrait) {
        return Math.round((portrait ? height : width) * scale);
    }

    /** @return virtual height; portrait swaps the sides */
    public int getHeight(boolean portrait) {
        return Math.round((portrait ? width : height) * scale);
    }

    /** @return real width in pixels */
    public int getWidth() {
        return width;
    }

    /** @return real height in pixels */
    public int getHeight() {
        return height;
    }

    /** @return virtual units per real pixel across */
    public float getWidthRatio() {
        return width == 0 ? scale : (float) getWidth(false) / width;
    }

    /** @return virtual units per real pixel down */
    public float getHeightRatio() {
        return height == 0 ? scale : (float) getHeight(false) / height;
    }

    /** @return space between list items, 20 at 1080 lines */
    public int getMargin(boolean portrait) {
        return Math.round(resolution.getHeight(portrait) / 54f);
    }

    /** @return space inside list items, half the margin */
    public int getPadding(boolean portrait) {
        return getMargin(portrait) / 2;
    }
}
