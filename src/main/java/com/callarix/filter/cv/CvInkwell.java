package com.callarix.filter.cv;

/**
 * Black and white: luminance with a slight S curve, mixed with the original by strength.
 */
public class CvInkwell implements ICVFilter {

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        buffer.readByte();
        int[] data = buffer.getDataByte();
        float s = CvPixels.strength(buffer.strength);
        int[] curve = CvPixels.sCurve(1.2f);
        for (int i = 0; i < data.length; i++) {
            int c = data[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            int y = curve[(r * 299 + g * 587 + b * 114) / 1000];
            data[i] = CvPixels.mix(c, y, y, y, s);
        }
        buffer.setDataBytes(data);
        return buffer;
    }
}
