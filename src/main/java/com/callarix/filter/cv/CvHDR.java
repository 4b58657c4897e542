package com.callarix.filter.cv;

/**
 * Local contrast: each pixel is pushed away from the mean brightness of its neighbourhood (a box
 * of about a twentieth of the shorter side), which brings out detail in dark and bright parts;
 * colours get slightly less saturated and warmer.
 */
public class CvHDR implements ICVFilter {

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        buffer.readByte();
        int[] data = buffer.getDataByte();
        float s = CvPixels.strength(buffer.strength);

        // luminance and its summed-area table
        int[] lum = new int[width * height];
        long[] sum = new long[(width + 1) * (height + 1)];
        for (int y = 0; y < height; y++) {
            long row = 0;
            for (int x = 0; x < width; x++) {
                int c = data[y * width + x];
                int l = (((c >> 16) & 0xff) * 299 + ((c >> 8) & 0xff) * 587 + (c & 0xff) * 114) / 1000;
                lum[y * width + x] = l;
                row += l;
                sum[(y + 1) * (width + 1) + x + 1] = sum[y * (width + 1) + x + 1] + row;
            }
        }
        int radius = Math.max(1, Math.min(width, height) / 20);
        for (int y = 0; y < height; y++) {
            int y0 = Math.max(0, y - radius), y1 = Math.min(height, y + radius + 1);
            for (int x = 0; x < width; x++) {
                int x0 = Math.max(0, x - radius), x1 = Math.min(width, x + radius + 1);
                long area = (long) (x1 - x0) * (y1 - y0);
                long total = sum[y1 * (width + 1) + x1] - sum[y0 * (width + 1) + x1]
                        - sum[y1 * (width + 1) + x0] + sum[y0 * (width + 1) + x0];
                float mean = total / (float) area;
                int i = y * width + x;
                int l = lum[i];
                // detail boost plus a pull of the local mean toward the middle grey
                float target = l + (l - mean) * 0.8f + (128 - mean) * 0.35f;
                float gain = l > 0 ? target / l : 1f;
                int c = data[i];
                int r = (c >> 16) & 0xff, g = (c >> 8) & 0xff, b = c & 0xff;
                float nr = r * gain, ng = g * gain, nb = b * gain;
                if (l == 0) {
                    nr = ng = nb = target;
                }
                // a little less saturation, a warm cast
                float ny = (nr * 299 + ng * 587 + nb * 114) / 1000f;
                nr = ny + (nr - ny) * 0.85f + 6;
                ng = ny + (ng - ny) * 0.85f + 2;
                nb = ny + (nb - ny) * 0.85f - 6;
                data[i] = CvPixels.mix(c, Math.round(nr), Math.round(ng), Math.round(nb), s);
            }
        }
        buffer.setDataBytes(data);
        return buffer;
    }
}
