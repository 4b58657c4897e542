package com.callarix.filter.gpu;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.OpenGlUtils;

/**
 * A fragment shader filter that reads, besides the picture (inputImageTexture), up to three more
 * pictures: inputImageTexture2, inputImageTexture3 and inputImageTexture4, sampled at the same
 * textureCoordinate. A shader that names none of them works as a plain one-input filter.
 */
public class GPUImageFourTextureFilter extends GPUImageFilter {

    private static final String[] UNIFORMS = {"inputImageTexture2", "inputImageTexture3", "inputImageTexture4"};

    private final int[] mUniforms = {-1, -1, -1};
    private final int[] mTextures = {OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE, OpenGlUtils.NO_TEXTURE};
    private final Bitmap[] mBitmaps = new Bitmap[3];
    private final Bitmap[] mLoaded = new Bitmap[3];

    public GPUImageFourTextureFilter(String fragmentShader) {
        super(NO_FILTER_VERTEX_SHADER, fragmentShader);
    }

    @Override
    public void onInit() {
        super.onInit();
        for (int i = 0; i < UNIFORMS.length; i++) {
            mUniforms[i] = GLES20.glGetUniformLocation(getProgram(), UNIFORMS[i]);
        }
    }

    @Override
    public void onInitialized() {
        super.onInitialized();
        for (int i = 0; i < mBitmaps.length; i++) {
            if (mBitmaps[i] != null) {
                setTexture(i, mBitmaps[i]);
            }
        }
    }

    /**
     * Sets the picture of inputImageTexture(index + 2); index is 0, 1 or 2. It is uploaded at the
     * next draw (again after the filter was destroyed and set up anew).
     */
    public void setTexture(final int index, final Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        mBitmaps[index] = bitmap;
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                if (mTextures[index] != OpenGlUtils.NO_TEXTURE && mLoaded[index] == bitmap) {
                    return;
                }
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + index);
                if (mTextures[index] != OpenGlUtils.NO_TEXTURE) {
                    GLES20.glDeleteTextures(1, new int[] {mTextures[index]}, 0);
                    mTextures[index] = OpenGlUtils.NO_TEXTURE;
                }
                mTextures[index] = OpenGlUtils.loadTexture(bitmap, OpenGlUtils.NO_TEXTURE, false);
                mLoaded[index] = bitmap;
            }
        });
    }

    @Override
    protected void onDrawArraysPre() {
        super.onDrawArraysPre();
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != OpenGlUtils.NO_TEXTURE && mUniforms[i] >= 0) {
                GLES20.glActiveTexture(GLES20.GL_TEXTURE3 + i);
                GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mTextures[i]);
                GLES20.glUniform1i(mUniforms[i], 3 + i);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        for (int i = 0; i < mTextures.length; i++) {
            if (mTextures[i] != OpenGlUtils.NO_TEXTURE) {
                GLES20.glDeleteTextures(1, new int[] {mTextures[i]}, 0);
                mTextures[i] = OpenGlUtils.NO_TEXTURE;
            }
        }
    }
}
