/*
 * The tag tells apart several dialogs that share one receiver.
 */
package com.nortedor.mmps.callbacks;

/**
 * Receives the button pressed in a CustomAlertDialog: "yes", "no" or "ok", with the dialog's tag.
 */
public interface ResultCallback {

    void onResult(String result, String tag);
}
