package com.callarix.widget.watermark;

/**
 * One watermark picture of a template: its picture in the assets, where it is first placed (x, y
 * as fractions of the photo, -1 = centred) and its first width as a fraction of the photo width.
 */
public class WaterMark {

    private final String iconPath;
    private final float x;
    private final float y;
    private final float scale;

    public WaterMark(String iconPath, float x, float y, float scale) {
        this.iconPath = iconPath;
        this.x = x;
        this.y = y;
        this.scale = scale;
    }

    /** The picture as a uri Fresco loads, e.g. asset:///watermark/wm_1_1.png. */
    public String getIconPath() {
        return iconPath;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }

    public float getScale() {
        return scale;
    }
}
