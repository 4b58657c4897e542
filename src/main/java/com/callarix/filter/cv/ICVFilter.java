/*
 * Filter contract: convert takes an ImageBuffer and returns the buffer holding the result.
 */
package com.callarix.filter.cv;

public interface ICVFilter {
    ImageBuffer convert(ImageBuffer buffer);
}
