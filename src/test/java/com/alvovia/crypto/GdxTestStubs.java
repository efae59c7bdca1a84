package com.alvovia.crypto;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Graphics;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

/**
 * Test stand-ins for the device under libGDX on the plain JVM: GL, the application and the
 * graphics answer every call with a default (an 800 by 480 screen; shaders compile and link) and
 * draw nothing; internal files are read from src/main/assets. Image decoding runs on libGDX's
 * desktop natives.
 */
public final class GdxTestStubs {

    public static final File ASSETS = new File("src/main/assets");

    private static boolean installed;

    /** Answers every call with the return type's default: 0, false or null. */
    static final InvocationHandler DEFAULTS = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            String name = method.getName();
            Class<?> type = method.getReturnType();
            if (name.equals("getWidth") || name.equals("getBackBufferWidth")) {
                return 800;
            }
            if (name.equals("getHeight") || name.equals("getBackBufferHeight")) {
                return 480;
            }
            // Shaders compile and link, so a SpriteBatch can be made.
            if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
                    && (((Integer) args[1]) == GL20.GL_COMPILE_STATUS || ((Integer) args[1]) == GL20.GL_LINK_STATUS)) {
                ((IntBuffer) args[2]).put(0, 1);
                return null;
            }
            if (name.equals("glCreateShader") || name.equals("glCreateProgram")) {
                return 1;
            }
            if (type == boolean.class) {
                return false;
            }
            if (type == int.class) {
                return 0;
            }
            if (type == long.class) {
                return 0L;
            }
            if (type == float.class) {
                return 0f;
            }
            if (type == double.class) {
                return 0d;
            }
            return null;
        }
    };

    private GdxTestStubs() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T stub(Class<T> type) {
        return (T) Proxy.newProxyInstance(GdxTestStubs.class.getClassLoader(), new Class<?>[] {type}, DEFAULTS);
    }

    public static synchronized void install() {
        if (installed) {
            return;
        }
        GdxNativesLoader.load();
        Gdx.app = stub(Application.class);
        Gdx.graphics = stub(Graphics.class);
        Gdx.gl = Gdx.gl20 = stub(GL20.class);
        Gdx.files = (Files) Proxy.newProxyInstance(GdxTestStubs.class.getClassLoader(), new Class<?>[] {Files.class},
                new InvocationHandler() {
                    @Override
                    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                        if (method.getName().equals("internal")) {
                            return new FileHandle(new File(ASSETS, (String) args[0]).getAbsolutePath());
                        }
                        if (method.getName().equals("getFileHandle") || method.getName().equals("absolute")) {
                            return new FileHandle((String) args[0]);
                        }
                        return DEFAULTS.invoke(proxy, method, args);
                    }
                });
        installed = true;
    }
}
