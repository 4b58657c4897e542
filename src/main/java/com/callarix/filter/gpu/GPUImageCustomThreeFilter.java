package com.callarix.filter.gpu;

import android.content.Context;
import android.graphics.BitmapFactory;

import com.callarix.R;

/**
 * 鲜甜: more saturation, a warm pink cast and a light darkening at the edges (filter_bb1024, multiply).
 */
public class GPUImageCustomThreeFilter extends GPUImageFourTextureFilter {

    private static final String SHADER =
            "precision mediump float;\n" +
            "varying highp vec2 textureCoordinate;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main() {\n" +
            "  vec4 c = texture2D(inputImageTexture, textureCoordinate);\n" +
            "  vec3 edge = texture2D(inputImageTexture2, textureCoordinate).rgb;\n" +
            "  float y = dot(c.rgb, vec3(0.299, 0.587, 0.114));\n" +
            "  vec3 col = mix(vec3(y), c.rgb, 1.25);\n" +
            "  col = col * vec3(1.06, 1.0, 1.02) + vec3(0.03, 0.0, 0.02);\n" +
            "  col = mix(col, col * edge, 0.2);\n" +
            "  gl_FragColor = vec4(clamp(col, 0.0, 1.0), c.a);\n" +
            "}";

    public GPUImageCustomThreeFilter(Context context) {
        super(SHADER);
        setTexture(0, BitmapFactory.decodeResource(context.getResources(), R.drawable.filter_bb1024));
    }
}
