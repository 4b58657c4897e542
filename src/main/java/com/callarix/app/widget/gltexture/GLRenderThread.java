/*
 * Sets up an EGL10 display, config, OpenGL ES 2.0 context and window surface on a SurfaceTexture,
 * all on this thread, then loops drawing frames. run initialises GL and draws once, then blocks on
 * the thread object's own monitor. Each notify on this object wakes it for another drawFrame, and
 * an interrupt ends the loop. The finally block releases the EGL objects however the loop ends,
 * including when initGL throws. The EGL fields are touched only by this thread, inside run.
 */
package com.callarix.app.widget.gltexture;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

public class GLRenderThread extends Thread {

    private EGL10 mEgl;
    private EGLContext mEglContext;
    private EGLDisplay mEglDisplay;
    private EGLConfig mEglConfig;
    private EGLSurface mEglSurface;
    private SurfaceTexture mSurfaceTexture;

    public GLRenderThread(SurfaceTexture surfaceTexture) {
        mSurfaceTexture = surfaceTexture;
    }


    @Override
    public void run() {
        super.run();
        try {
            initGL();
            // A frame is drawn before the first wait, and again after every wake-up, including
            // spurious ones.
            while (true) {
                drawFrame();
                try {
                    synchronized (this) {
                        // Callers request a redraw by synchronizing on this thread object and
                        // calling notify on it.
                        wait();
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    // An interrupt is the only exit from the loop, and it falls through to
                    // releaseGL.
                    break;
                }
            }
        } finally {
            releaseGL();
        }
    }

    public void drawFrame() {

    }

    private void releaseGL() {
        // If initGL failed before the display was obtained, there is nothing to tear down.
        if (mEgl == null || mEglDisplay == null) {
            return;
        }
        // Unbinds the context from this thread first, so the surface and context are not current
        // while they are destroyed.
        mEgl.eglMakeCurrent(mEglDisplay, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_SURFACE, EGL10.EGL_NO_CONTEXT);
        if (mEglSurface != null) {
            mEgl.eglDestroySurface(mEglDisplay, mEglSurface);
        }
        if (mEglContext != null) {
            mEgl.eglDestroyContext(mEglDisplay, mEglContext);
        }
        // Terminating the display ends this EGL session; a new thread would have to call initGL
        // again.
        mEgl.eglTerminate(mEglDisplay);
    }

    /**
     * The steps must run in order: display, initialize, config, context, surface, make current.
     * Each step uses the handle made by the one before it, and GL calls in drawFrame work only
     * after the final make-current.
     */
    private void initGL() {
        //1通过EGLContext  获取EGL对象
        mEgl = (EGL10) EGLContext.getEGL();

        //2根据EGL对象 获取EGLDisplay
        mEglDisplay = mEgl.eglGetDisplay(EGL10.EGL_DEFAULT_DISPLAY);

        //3 EGL版本号
        int[] version = new int[2];

        //4根据 EGLDisplay 初始化  得到版本号
        mEgl.eglInitialize(mEglDisplay, version);

        //5.指定EGL的配置属性  申明
        int[] configAttributes = {
                //下面的两个属性代表了 openGL的版本为v2.0
                EGL10.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,

                //RGBA 各通道大小
                EGL10.EGL_RED_SIZE, 8,
                EGL10.EGL_GREEN_SIZE, 8,
                EGL10.EGL_BLUE_SIZE, 8,
                EGL10.EGL_ALPHA_SIZE, 8,

                EGL10.EGL_DEPTH_SIZE, 0,
                EGL10.EGL_STENCIL_SIZE, 0,

                EGL10.EGL_NONE
        };

        //6.显示配置
        int[] numConfigs = new int[1];
        EGLConfig[] configs = new EGLConfig[1];
        // Asks for at most one matching config, and the first match is then used.
        mEgl.eglChooseConfig(mEglDisplay, configAttributes, configs, configs.length, numConfigs);

        mEglConfig = configs[0];

        //7.创建上下文
        int[] contextAttributes = {
                //EGL_CONTEXT_CLIENT_VERSION 代表了OpenGL ES 的版本(这里为2)
                EGL14.EGL_CONTEXT_CLIENT_VERSION, 2,
                EGL10.EGL_NONE
        };
        // EGL_NO_CONTEXT means this context shares no objects with any other context.
        mEglContext = mEgl.eglCreateContext(mEglDisplay, mEglConfig, EGL10.EGL_NO_CONTEXT, contextAttributes);

        //8.创建屏幕
        mEglSurface = mEgl.eglCreateWindowSurface(mEglDisplay, mEglConfig, mSurfaceTexture, null);

        //9上下文与绘图设备绑定
        mEgl.eglMakeCurrent(mEglDisplay, mEglSurface, mEglSurface, mEglContext);
    }
}
