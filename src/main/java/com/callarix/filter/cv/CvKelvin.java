package com.callarix.filter.cv;

/**
 * Warm, roasted look: red and yellow raised, blue lowered, a little more contrast.
 */
public class CvKelvin implements ICVFilter {

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        buffer.readByte();
        int[] data = buffer.getDataByte();
        float s = CvPixels.strength(buffer.strength);
        int[] contrast = CvPixels.sCurve(1.15f);
        int[] rc = new int[256], gc = new int[256], bc = new int[256];
        for (int i = 0; i < 256; i++) {
            rc[i] = CvPixels.clamp(Math.round(contrast[i] * 1.12f + 12));
            gc[i] = CvPixels.clamp(Math.round(contrast[i] * 1.02f + 4));
            bc[i] = CvPixels.clamp(Math.round(contrast[i] * 0.78f));
        }
        for (int i = 0; i < data.length; i++) {
            int c = data[i];
            data[i] = CvPixels.mix(c, rc[(c >> 16) & 0xff], gc[(c >> 8) & 0xff], bc[c & 0xff], s);
        }
        buffer.setDataBytes(data);
        return buffer;
    }
}
