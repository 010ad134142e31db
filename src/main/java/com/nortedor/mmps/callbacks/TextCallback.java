/*
 * Held in AppConstants.searchListener. Its one method lets a lambda fit.
 */
package com.nortedor.mmps.callbacks;

/**
 * Receives the search text typed on the member screens, so the visible list can filter itself.
 */
public interface TextCallback {

    void onText(String text);
}
