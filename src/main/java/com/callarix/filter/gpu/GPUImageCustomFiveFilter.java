package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.callarix.R;

/**
 * 甘醇: a mellow, faded look; partly sepia, blacks lifted, highlights softened, a faint glow (filter_hdb, screen).
 */
public class GPUImageCustomFiveFilter extends GPUImageFourTextureFilter {

    private static final String SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 glow = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "  float y = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  vec3 sepia = vec3(y * 1.07, y * 0.95, y * 0.78);\n" +
            "  vec3 col = mix(c.rgb, sepia, 0.45);\n" +
            "  col = col * 0.9 + 0.08;\n" +
            "  col = mix(col, 1.0 - (1.0 - col) * (1.0 - glow), 0.1);\n" +
            "  gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n" +
            "}";

    public GPUImageCustomFiveFilter(Context context) {
        super(SHADER);
        setTexture(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_hdb));
    }
}
