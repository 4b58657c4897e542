package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.callarix.R;

/**
 * 香浓: a rich, warm look; strong contrast, blue lowered, darker edges (filter_bb1024, multiply) and an overlay of filter_ol.
 */
public class GPUImageCustomFourFilter extends GPUImageFourTextureFilter {

    private static final String SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 edge = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "  vec3 light = texture2D(inputImageTexture3, textureCoordinate).rgb;\n" +
            "  vec3 col = (c.rgb - 0.5) * 1.2 + 0.5;\n" +
            "  col = col * vec3(1.1, 1.0, 0.86) + vec3(0.02, 0.01, 0.0);\n" +
            "  col = mix(col, col * edge, 0.35);\n" +
            "  vec3 over = mix(2.0 * col * light, 1.0 - 2.0 * (1.0 - col) * (1.0 - light), step(0.5, col));\n" +
            "  col = mix(col, over, 0.2);\n" +
            "  gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n" +
            "}";

    public GPUImageCustomFourFilter(Context context) {
        super(SHADER);
        setTexture(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_bb1024));
        setTexture(1, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_ol));
    }
}
