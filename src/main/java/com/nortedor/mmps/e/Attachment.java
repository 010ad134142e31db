/*
 * Holds a file's name and path plus a downloaded flag that starts false and changes only through
 * setDownloaded, with no link to whether filePath names an existing file.
 */
package com.nortedor.mmps.e;

public class Attachment {
    private String fileName;
    private String filePath;
    private boolean downloaded;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public boolean isDownloaded() {
        return downloaded;
    }
}
