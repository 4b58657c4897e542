/*
 * Picks a filter by name and renders a bitmap through a filter offscreen. createGpuFilter compares
 * the name with equals against fixed labels, so a null or unmatched name falls through to a shader
 * that copies RGB and forces alpha to 1. getBitmapForFilter draws the source into a PixelBuffer
 * sized to the bitmap and reads the result back.
 */
package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.Bitmap;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRenderer;
import jp.co.cyberagent.android.gpuimage.PixelBuffer;

public class GpuFilterUtil {
	public static GPUImageFilter createGpuFilter(Context context,String name) {
		GPUImageFilter res = null;
		if("清爽".equals(name)){
			res = new GPUImageCustomOneFilter(context);
		}else if("鲜甜".equals(name)){
			res = new GPUImageCustomThreeFilter(context);
		}else if("沁心".equals(name)){
			res = new GPUImageCustomSevenFilter(context);
		}else if("香浓".equals(name)){
			res = new GPUImageCustomFourFilter(context);
		}else if("甘醇".equals(name)){
			res = new GPUImageCustomFiveFilter(context);
		}  else if("智能".equals(name)){
			res = new GPUImageSmartFilter();
		} else {
			res = new GPUImageNormalFilter(context);
		}
		return res;
	}

    /**
     * Any name that createGpuFilter does not match gets this filter, which outputs each texel's
     * colour with alpha fixed at 1.0.
     */
    static class GPUImageNormalFilter extends GPUImageFourTextureFilter {
        private static final String SHADER =// 默认加载的shader脚本
                " precision lowp float;\n" +

                "\n" +

                        " varying highp vec2 textureCoordinate;\n" +

                        "\n" +

                        " uniform sampler2D inputImageTexture;\n" +

                        "\n" +

                        " void main()\n" +

                        "  {\n" +

                        "\n" +

                        "  vec3 texel = texture2D(inputImageTexture, textureCoordinate).rgb;\n" +

                        "\n" +

                        "   gl_FragColor = vec4(texel, 1.0);\n" +

                        " }";

        public GPUImageNormalFilter(Context context) {
            super(SHADER);
        }
    }
	/**
	 * Returns null for a null bitmap and the same bitmap object when the filter is null; otherwise
	 * it returns a newly rendered bitmap of equal size.
	 */
	public static Bitmap getBitmapForFilter(Bitmap bmp, GPUImageFilter filter) {
		Bitmap bmpRes = bmp;
		if (bmp == null){
			bmpRes = null;
			return bmpRes;
		}
		if (filter != null) {
			GPUImageRenderer mGpuImageRenderer = new GPUImageRenderer(filter);
			mGpuImageRenderer.setFilter(filter);
			// Passing false keeps the source bitmap usable after upload, so the caller still owns
			// it.
			mGpuImageRenderer.setImageBitmap(bmp, false);

			PixelBuffer buffer = new PixelBuffer(bmp.getWidth(), bmp.getHeight());
			buffer.setRenderer(mGpuImageRenderer);
			bmpRes = buffer.getBitmap();
			// The texture and buffer are freed only after getBitmap has read the pixels back.
			mGpuImageRenderer.deleteImage();
			buffer.destroy();
			System.gc();
		}
		return bmpRes;
	}

}
