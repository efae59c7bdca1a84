// Stand-in for the device's OpenGL ES 2.0 (a renderer can't run here): a Robolectric shadow of GLES20 that draws
// nothing, hands out fresh object ids and reports shaders and programs as built, so libGDX's batches can be made.
package host;

import android.opengl.GLES20;

import java.nio.IntBuffer;
import java.util.concurrent.atomic.AtomicInteger;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(GLES20.class)
public class ShadowGLES20 {
    private static final AtomicInteger ids = new AtomicInteger();

    @Implementation
    protected static int glCreateShader(int type) {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static int glCreateProgram() {
        return ids.incrementAndGet();
    }

    @Implementation
    protected static void glGetShaderiv(int shader, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGetProgramiv(int program, int pname, IntBuffer params) {
        params.put(params.position(), 1);
    }

    @Implementation
    protected static void glGenBuffers(int n, IntBuffer buffers) {
        for (int i = 0; i < n; i++) {
            buffers.put(buffers.position() + i, ids.incrementAndGet());
        }
    }

    @Implementation
    protected static void glGenTextures(int n, IntBuffer textures) {
        glGenBuffers(n, textures);
    }

    @Implementation
    protected static void glGenFramebuffers(int n, IntBuffer framebuffers) {
        glGenBuffers(n, framebuffers);
    }

    @Implementation
    protected static String glGetString(int name) {
        return "OpenGL ES 2.0";
    }
}
