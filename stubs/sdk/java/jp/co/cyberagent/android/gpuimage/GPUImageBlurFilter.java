/*
 * Stand-in for GPUImageBlurFilter, which the served GPUImage 1.4.0 lacks: a GPUImageFilter whose
 * fragment shader averages a 5x5 grid of samples spread over the radius (in pixels). A radius of
 * 0 leaves the picture as it is.
 */
package jp.co.cyberagent.android.gpuimage;

import android.opengl.GLES20;

public class GPUImageBlurFilter extends GPUImageFilter {

    public static final String BLUR_FRAGMENT_SHADER = ""
            + "varying highp vec2 textureCoordinate;\n"
            + "uniform sampler2D inputImageTexture;\n"
            + "uniform highp vec2 texelStep;\n"
            + "void main()\n"
            + "{\n"
            + "    lowp vec4 sum = vec4(0.0);\n"
            + "    for (int x = -2; x <= 2; x++) {\n"
            + "        for (int y = -2; y <= 2; y++) {\n"
            + "            sum += texture2D(inputImageTexture, textureCoordinate + vec2(float(x), float(y)) * texelStep);\n"
            + "        }\n"
            + "    }\n"
            + "    gl_FragColor = sum / 25.0;\n"
            + "}";

    private float mRadius;
    private int mTexelStepLocation;

    public GPUImageBlurFilter() {
        this(1.0f);
    }

    public GPUImageBlurFilter(float radius) {
        super(NO_FILTER_VERTEX_SHADER, BLUR_FRAGMENT_SHADER);
        mRadius = radius;
    }

    @Override
    public void onInit() {
        super.onInit();
        mTexelStepLocation = GLES20.glGetUniformLocation(getProgram(), "texelStep");
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        setRadius(mRadius);
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        setRadius(mRadius);
    }

    public void setRadius(float radius) {
        mRadius = radius;
        int w = getOutputWidth();
        int h = getOutputHeight();
        if (w > 0 && h > 0 && isInitialized()) {
            // the 5 taps cover [-radius, radius]
            setFloatVec2(mTexelStepLocation, new float[] {radius / 2f / w, radius / 2f / h});
        }
    }
}
