package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.callarix.R;

/**
 * 沁心: a fresh mint look; saturation a little down, green and cyan raised, a faint wash (filter_ol2, screen).
 */
public class GPUImageCustomSevenFilter extends GPUImageFourTextureFilter {

    private static final String SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 tint = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "  float y = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  vec3 col = mix(vec3(y), c.rgb, 0.85);\n" +
            "  col = col * vec3(0.94, 1.04, 1.02) + vec3(0.0, 0.02, 0.03);\n" +
            "  col = mix(col, 1.0 - (1.0 - col) * (1.0 - tint), 0.12);\n" +
            "  gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n" +
            "}";

    public GPUImageCustomSevenFilter(Context context) {
        super(SHADER);
        setTexture(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_ol2));
    }
}
