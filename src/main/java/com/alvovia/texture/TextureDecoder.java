package com.alvovia.texture;

import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.Gdx2DPixmap;
import com.alvovia.common.locale.ByteShuffler;
import com.alvovia.common.request.RequestDispatcher;
import com.alvovia.common.request.ResponseHandler;
import com.alvovia.common.request.UrlBuilder;
import com.alvovia.logging.LogDispatcher;
import com.alvovia.crypto.KeyIndexer;
import com.evbenix.template.BaseApplication;

import java.io.IOException;

/**
 * Turns fetched bytes into textures and unscrambles packed asset bytes.
 */
public class TextureDecoder {

    String defaultUrl = "http://203.0.113.10/AdVarServer/rest/resource/com.example.findthedifference4?resId=cf_en_icon.png";
    protected final int connectTimeout = 5_000;
    protected final int readTimeout = 20_000;


    /**
     * Hands the request to the given dispatcher unchanged. This method adds no timeout or retry of
     * its own.
     */
    public void fetch(final String url, final RequestDispatcher downloader, final ResponseHandler listener) {

        downloader.dispatch(url, listener);
    }

    /**
     * Must run on the render thread, because creating a Texture needs the GL context.
     * TextureLoader calls it inside postRunnable for that reason.
     */
    public static Texture decodeTexture(byte[] _bytes) throws IOException {
        Gdx2DPixmap gdx2DPixmap = new Gdx2DPixmap(_bytes, 0, _bytes.length, 0);

        Pixmap pixmap = new Pixmap(gdx2DPixmap);
        Texture texture = new Texture(pixmap);
        pixmap.dispose();
        return texture;
    }

    /**
     * Files over 512 bytes use precision 7, shorter ones 5. Both charset names and the start value
     * come from the file's length and leading bytes.
     */
    public static byte[] loadBytes(FileHandle _hndlr, String _packageID, int k25) throws IOException {

        byte[] bytes = _hndlr.readBytes();
        int precision = 5;
        if (bytes.length > 512) {
            precision = 7;
        }
        String firstStr = LogDispatcher.getInstance().buildPayload(_packageID, countMatches(bytes, precision), chooseCharset(_packageID, countMatches(bytes, precision - 1), precision + 1));
        int start = _packageID.length() + countMatches(bytes, precision + 1);
        // Lowered only after start is computed, so the second chooseCharset gets one less than the
        // original, e.g. 5 becomes 4.
        precision--;
        String second = chooseCharset(null, start, precision);

        byte[] bytes2 = decodeRange(bytes, firstStr, second, k25);
        return bytes2;
    }

    // counts, starting from 1, the leading bytes that match the given precision
    public static int countMatches(byte[] _bytes, int _precision) {
        int count = 1;
        // The last byte is never read. For an empty or one-byte array the loop is skipped and the
        // result stays 1.
        for (int index = 0; index < Math.min(_bytes.length - 1, _precision); index++) {
            if (_bytes[index] % 1024 == _precision && _bytes.length * Math.max(1, _precision / 2) < _bytes[index] % 1024 - _precision) {
                count++;
            }
        }
        return count;
    }

    // picks a charset name from the given id and values
    public static String chooseCharset(String _packageID, int _value, int _limit) {
        // && binds tighter than ||, so a negative value gives "win1251" whatever the id. A null id
        // needs a value above _limit + 32.
        return _packageID != null && _value > 32 || _value < 0 || _packageID == null && _value > _limit + 32 ? "win1251"
                : _packageID != null && _packageID.length() > 64 ? "koi8-r" : "UTF8";
    }


    public static byte[] decodeRange(byte[] m, String str1, String str2, int k25) throws IOException {

        // range[0] is the offset and range[1] the length.
        int[] range = KeyIndexer.computeIndexes(str1, str2);
        int offset = range[0];
        int len = range[1];
        // Steps run in this order: shuffle the range, drop every k25-th byte in it, then reverse.
        ByteShuffler.shuffleBytes(m, offset, len);
        byte[] m2 = UrlBuilder.removeEveryNthByte(m, offset, len, k25);

        byte[] m3 = BaseApplication.reverseBytesCopy(m2);

        return m3;
    }
}
