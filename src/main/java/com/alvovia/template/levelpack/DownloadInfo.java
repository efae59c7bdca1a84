/*
 * Holds the data for one level-pack download: the pack id, the numeric download id and the file
 * handle tied to it. The LevelPackScreen download methods pass it around.
 */
package com.alvovia.template.levelpack;

import com.badlogic.gdx.files.FileHandle;

public class DownloadInfo {
    public String levelPackId;
    public FileHandle distFile;
    public long downloadId;

    public DownloadInfo(String levelPackId, long downloadId, FileHandle distFile) {
        this.levelPackId = levelPackId;
        this.downloadId = downloadId;
        this.distFile = distFile;
    }

    @Override
    public String toString() {
        // Reads several properties of distFile, so distFile must not be null; a null one throws
        // NullPointerException here.
        return "DownloadInfo{" +
                "levelPackId='" + levelPackId + '\'' +
                ", distFile=" + distFile +
                ", distFile.name()=" + distFile.name() +
                ", distFile.type()=" + distFile.type() +
                ", distFile.path()=" + distFile.path() +
                ", distFile.file()=" + distFile.file() +
                ", distFile.file().getPath()=" + distFile.file().getPath() +
                ", downloadId=" + downloadId +
                '}';
    }
}
