package com.nortedor.mmps.utilities;

import android.text.TextUtils;
import android.util.Log;

/**
 * Custom logger for app-specific logging
 * - messages automatically tagged with the class name
 */
public final class TagLogger {
    private String tag;

    private TagLogger(Class aClass) {
        // Example: of(JsonParser.class) gives the tag "GroupMessage_TAG:JsonParser".
        this.tag = "GroupMessage_TAG:" + aClass.getSimpleName();
    }

    public static TagLogger of(Class aClass) {
        return new TagLogger(aClass);
    }

    /**
     * Log a message at the error level.
     *
     * @param message The message to be logged
     */
    public void logMessage(String message) {
        // Logs at error level with no throwable.
        logError(message, null);
    }

    /**
     * Log an exception message with its stack-trace to the Logcat
     *
     * @param errorMessage The error message to be displayed in the log
     * @param e            Exception that was encountered
     */
    public void logError(String errorMessage, Throwable e) {
        // Null or empty messages are dropped silently, even when a throwable is given.
        if (!TextUtils.isEmpty(errorMessage)) {
            if (e != null) {
                Log.e(tag, errorMessage, e);
            } else {
                Log.e(tag, errorMessage);
            }
        }
    }
}
