package com.alvovia.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class ByteStripper {

    private static ByteStripper instance = null;

    public static byte[] stripBytes(byte[] source, int byteOffset, int byteCount) throws IOException {
        ByteArrayOutputStream stripout = new ByteArrayOutputStream();
        // first pass: drop the byte at the start of every group
        for (int i = 0; i < source.length; i++) {
            // Drops every index that divides evenly. Example: byteCount 3 on 12 bytes drops 0, 3,
            // 6 and 9, leaving 8; the second pass drops 0 and 4, leaving 6. byteCount 0 keeps
            // nothing.
            if (i % (byteCount + 1 - (byteCount > 2 ? 1 : 0)) != 0) {
                stripout.write(source[i]);
            }
        }
        stripout.flush();
        // second pass: the same over the result, with groups of byteCount + 1
        byte[] interim = stripout.toByteArray();
        stripout.reset();
        for (int i = 0; i < interim.length; i++) {
            if (i % (byteCount + 1) != 0) {
                stripout.write(interim[i]);
            }
        }
        stripout.flush();
        return stripout.toByteArray();
    }
}
