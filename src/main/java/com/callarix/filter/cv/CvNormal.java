/*
 * Pass-through filter: strength 1 delegates to CvHDR, and any other strength makes the result the
 * unmodified origin.
 */
package com.callarix.filter.cv;

public class CvNormal implements ICVFilter {

    @Override
    public ImageBuffer convert(ImageBuffer buffer) {
        if (buffer.strength == 1) {
            buffer = (new CvHDR()).convert(buffer);
        }
        else
            buffer.result = buffer.origin;

        return buffer;
    }
}
