/*
 * Applies a circular mask around a point: convert scales the stored centre to pixels, draws a
 * gradient mask the size of the image, and passes both pixel arrays to LibCvFilter.AddByMask,
 * storing the data array back in the buffer.
 */
package com.callarix.filter.cv;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.Shader;

import com.lofter.android.widget.filters.LibCvFilter;

public class CvCircularVignette implements ICVFilter {

    float centerX;
    float centerY;
    float radius;

    public CvCircularVignette(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
    }

    private static ImageBuffer createRadialImgBuffer(int width, int height,
                                               float centerX, float centerY, float radius) {

        // The mask is solid white out to half the radius and fades to black at the radius, and
        // CLAMP keeps everything beyond it black; for a radius of 200 the fade runs from 100 to
        // 200 pixels from the centre.
        RadialGradient radialGradient = new RadialGradient(centerX, centerY,
                radius, new int[] { 0xFFFFFFFF, 0xFFFFFFFF, 0xFF000000 },
                new float[] { 0.0f, 0.5f, 1.0f }, Shader.TileMode.CLAMP);
        Paint paint = new Paint();
        paint.setDither(true);
        paint.setShader(radialGradient);

        Bitmap maskBitmap = Bitmap.createBitmap(width, height,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);

        canvas.drawRect(0, 0, width, height, paint);
        ImageBuffer buffer = new ImageBuffer(maskBitmap);
        buffer.readByte();
        return buffer;
    }


    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        int width = buffer.getWidth();
        int height = buffer.getHeight();
        float centerX = this.centerX * width;
        float centerY = this.centerY * height;
        // The centre fields are fractions of the image size while the radius stays in pixels; for
        // example, centerX 0.5 on an 800-wide image gives 400, and a fraction outside 0 to 1 puts
        // the centre off the image, so the buffer is returned untouched.
        if ((centerX < 0) || (centerY < 0) || (centerX > width) || (centerY > height))
            return buffer;

        ImageBuffer borderBuffer = createRadialImgBuffer(width, height, centerX, centerY, radius);

        buffer.readByte();
        int[] data = buffer.getDataByte();
        LibCvFilter.AddByMask(data, borderBuffer.getDataByte(), width, height);
        buffer.setDataBytes(data);

        System.gc();

        return buffer;
    }

}
