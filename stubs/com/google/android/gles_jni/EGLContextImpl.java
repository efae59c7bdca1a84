// Stand-in for the device's EGL context (a renderer can't run here): has no GL of its own.
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    private final long handle;

    public EGLContextImpl(long handle) {
        this.handle = handle;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
