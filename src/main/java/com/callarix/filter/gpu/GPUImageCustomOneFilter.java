package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.callarix.R;

/**
 * 清爽: a cool, bright look; contrast a little up, blue raised, a soft light overlay (filter_ol, screen) and a faint glow mask (filter_hdb, multiply).
 */
public class GPUImageCustomOneFilter extends GPUImageFourTextureFilter {

    private static final String SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 light = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "  vec3 glow = texture2D(inputImageTexture3, textureCoordinate).rgb;\n" +
            "  vec3 col = (c.rgb - 0.5) * 1.08 + 0.53;\n" +
            "  col = col * vec3(0.96, 1.02, 1.08);\n" +
            "  col = mix(col, 1.0 - (1.0 - col) * (1.0 - light), 0.25);\n" +
            "  col = mix(col, col * glow, 0.15);\n" +
            "  gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n" +
            "}";

    public GPUImageCustomOneFilter(Context context) {
        super(SHADER);
        setTexture(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_ol));
        setTexture(1, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_hdb));
    }
}
