package com.alvovia.common.request;

import com.alvovia.common.storage.ServerInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class UrlBuilder {
    public static String buildUrl(String pathStart, String path, ServerSelector selector, String optParams) {
        return buildUrl(pathStart, path, selector.getSelectedIp(), selector.getSelectedPort(), selector.getSelectedName(), optParams);
    }

    public static String buildUrl(String pathStart, String path, ServerInfo selectedServer, String optParams) {
        return buildUrl(pathStart, path, selectedServer.getIp(), selectedServer.getPort(), selectedServer.getName(), optParams);
    }

    // Drops every (skipRate + 1)-th byte, starting with the first one.
    public static byte[] removeEveryNthByte(byte[] mp3SoundByteArray, int byteToRemoveIndex, int skipRate, int mode) throws IOException {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

        // skipRate above 2 drops by one; mode 1 then maps values below 33 to 17 + skipRate, capped
        // at 33. E.g. 5 becomes 4, then 21, dropping indices 0, 22, 44.
        if(skipRate > 2) skipRate--;
        switch(mode) {
            case 1:
                if(skipRate < 33) {
                    skipRate = 17 + skipRate;
                    skipRate = Math.min(33, skipRate);
                }
                break;
        }

        // Outside mode 1, skipRate must be at least 0, or the modulo divides by zero.
        for (int i = 0; i < mp3SoundByteArray.length; i++) {
            if (i % (skipRate + 1) != 0)
                outputStream.write(mp3SoundByteArray[i]);
        }

        outputStream.flush();
        return outputStream.toByteArray();
    }

    private static String buildUrl(String pathStart, String path, String ip, String port, String name, String optParams) {
        // Only path is checked, not pathStart; e.g. "/a?x=1" plus "y=2" gives "/a?x=1&y=2".
        boolean startParam = path.lastIndexOf('?') != -1;
        // Always plain http; a null optParams appends nothing.
        return "http://"+joinAddress(ip, port, name) + pathStart + path + (optParams == null ? "" : (startParam ? "&" : "?") + optParams);
    }

    public static String buildAddress(ServerInfo selectedServer) {
        return joinAddress(selectedServer.getIp(), selectedServer.getPort(), selectedServer.getName());
    }

    public static String joinAddress(String ip, String port, String name) {
        return ip+":"+port+name;
    }

}
