package com.alvovia.texture;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.alvovia.common.PermissionProvider;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.ResponseHandler;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.persistent.FileStorage;

import java.io.IOException;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Tries three sources in order: embedded file, persistent cache, then URL. Every result reaches
 * the listener through Gdx.app.postRunnable, so Texture creation happens on the render thread.
 */
public class TextureLoader  {

    static class LoaderExecutor extends ThreadPoolExecutor {
                public LoaderExecutor(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
                    super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
                }
    }
    RequestDispatcher downloader;
    FileStorage persistentCache;
    TextureDecoder decoder;
    LoaderExecutor executor;

    public TextureLoader(RequestDispatcher _downloader, PermissionProvider _permissionProvider) {
        this(_downloader, _permissionProvider, false);
    }

    /**
     * With _toExecute, loads run on 5 core threads, and extra idle threads stop after 6 seconds.
     * Threads beyond 5 start only once the 50-slot queue is full. When 10 threads are busy and the
     * queue is full, execute throws. Without _toExecute, loading runs on the caller's thread.
     */
    public TextureLoader(RequestDispatcher _downloader, PermissionProvider _permissionProvider, boolean _toExecute) {
        downloader = _downloader;
        persistentCache = new FileStorage(_permissionProvider);
        decoder = new TextureDecoder();
        //not singleton thread
        if (_toExecute) {
            ArrayBlockingQueue<Runnable> queue = new ArrayBlockingQueue<Runnable>(50);
            executor = new LoaderExecutor(5, 10, 6000L, TimeUnit.MILLISECONDS, queue);
        }
    }

    /**
     * Returns at once when an executor exists. The listener is always called later through
     * postRunnable.
     */
    public void load(final String embeddedPath, final String classPath, final String fileName, final String url, final TextureListener listener) {

        if (executor != null) {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    loadInternal( embeddedPath, classPath, fileName, url, listener);
                }
            });
        } else {
            loadInternal( embeddedPath, classPath, fileName, url, listener);
        }
    }

    private void loadInternal(final String _embeddedPath, final String classPath, final String fileName, final String url, final TextureListener listener) {

        if (_embeddedPath != null) {
            final FileHandle embedded = Gdx.files.internal(_embeddedPath + fileName);
            boolean exists = true;
            // Any exception here counts as the embedded file being absent, and loading falls
            // through to the cache.
            try {
                embedded.read().close();
            } catch (Exception e) {
                exists = false;
            }
            if (exists) {
                LogDispatcher.getInstance().logInfo("loadTexture from embeddedFile:" + embedded);
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            // A failed decode still calls the listener, with null.
                            Texture texture = null;
                            try {
                                texture = new Texture(embedded);
                            } catch (Exception e) {
                            }
                            listener.onTextureLoaded(texture);
                        }
                    }
                });
                return;
            }
        }
        final FileHandle cached = persistentCache.openFile(classPath, fileName);
        // A null handle from openFile goes to the URL path.
        if (cached != null && cached.exists()) {
            LogDispatcher.getInstance().logInfo("loadTexture from cache fileHandle:" + cached + " absPath:" + cached.file().getAbsolutePath());
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    if (listener != null) {
                        Texture texture = null;
                        try {
                            texture = new Texture(cached);
                        } catch (Exception e) {
                        }
                        listener.onTextureLoaded(texture);
                    }
                }
            });
        } else {
            LogDispatcher.getInstance().logInfo("loadTexture from url:" + url);
            // With no URL and nothing local, the listener still gets null, so callers are not left
            // waiting.
            if (url == null) {
                Gdx.app.postRunnable(new Runnable() {
                    @Override
                    public void run() {
                        if (listener != null) {
                            listener.onTextureLoaded(null);
                        }
                    }
                });
                return;
            }
            decoder.fetch(url, downloader, new ResponseHandler() {
                @Override
                public ResponseType getResponseType() {
                    return ResponseType.BYTES;
                }

                // Text responses are ignored, since getResponseType asks for bytes.
                @Override
                public void onResponse(String _content) {

                }

                @Override
                public void onResponse(final byte[] _bytes) {
                    Runnable runnable = null;
                    if (_bytes != null) {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    Texture texture = null;
                                    try {
                                        // Decoding happens here on the render thread.
                                        texture = TextureDecoder.decodeTexture(_bytes);
                                        // Cached only once decoded, so bad bytes are fetched again.
                                        persistentCache.writeFile(classPath, fileName, _bytes);
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }
                                    listener.onTextureLoaded(texture);
                                }
                            }
                        };
                    } else {
                        runnable = new Runnable() {
                            @Override
                            public void run() {
                                if (listener != null) {
                                    listener.onTextureLoaded(null);
                                }
                            }
                        };
                    }
                    Gdx.app.postRunnable(runnable);
                }
            });
        }
    }


}
