package com.callarix.widget.watermark;

/**
 * The watermark a widget on a photo shows and the widget's last matrix values (9 floats, Matrix
 * order), kept so the widget can be put back and drawn into the final picture.
 */
public class WaterMarkCache {

    public final WaterMark water;
    public float[] values;

    public WaterMarkCache(WaterMark water) {
        this.water = water;
    }

    public void setValues(float[] values) {
        this.values = values;
    }
}
