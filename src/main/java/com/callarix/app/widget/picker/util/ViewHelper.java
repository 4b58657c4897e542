package com.callarix.app.widget.picker.util;

/**
 * Sizes for the picker views.
 */
public class ViewHelper {

    /**
     * Dimensions read from attributes are already scaled to the screen's density, so they are
     * used as they are.
     */
    public static float scaleDimension(float dimension) {
        return dimension;
    }
}
