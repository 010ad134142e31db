/*
 * Resolves the app's media folder under external storage and hands it out as a path prefix for
 * file names.
 */
package com.nortedor.mmps.utilities;

import android.os.Environment;

import java.io.File;

/**
 * The app's one media folder on external storage, holding downloaded attachments and the files
 * picked or taken on this device.
 */
public class StorageHelper {

    private static final String FOLDER_NAME = "mmps";

    /**
     * The folder path ending with a separator, so a file name can be appended directly. The folder
     * is created if missing.
     */
    public String getMediaPath() {
        File folder = new File(Environment.getExternalStorageDirectory(), FOLDER_NAME);
        // The result of mkdirs is not checked: it is false both when the folder already exists and
        // when it cannot be made, and the path is returned either way.
        folder.mkdirs();
        // For example, with external storage at /sdcard this gives "/sdcard/mmps/".
        return folder.getAbsolutePath() + File.separator;
    }

    /**
     * The same folder as getMediaPath, where downloads are saved.
     */
    public String getVideosDirectory() {
        return getMediaPath();
    }
}
