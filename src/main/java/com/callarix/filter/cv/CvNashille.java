package com.callarix.filter.cv;

/**
 * Nashville look: lifted, peach-tinted highlights, blue-tinted shadows and softer contrast.
 */
public class CvNashille implements ICVFilter {

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        buffer.readByte();
        int[] data = buffer.getDataByte();
        float s = CvPixels.strength(buffer.strength);
        for (int i = 0; i < data.length; i++) {
            int c = data[i];
            int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
            float y = (r * 299 + g * 587 + b * 114) / 255000f;
            // shadows toward blue, highlights toward peach
            float shadow = 1f - y;
            int nr = Math.round(36 + r * 0.86f + 20 * y);
            int ng = Math.round(24 + g * 0.84f + 8 * y);
            int nb = Math.round(46 + b * 0.72f + 22 * shadow);
            data[i] = CvPixels.mix(c, nr, ng, nb, s);
        }
        buffer.setDataBytes(data);
        return buffer;
    }
}
