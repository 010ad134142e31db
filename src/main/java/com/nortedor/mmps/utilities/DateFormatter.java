/*
 * Creates a SimpleDateFormat on each call, so calls never share one. Locale.US keeps the AM/PM
 * marker in English on any device.
 */
package com.nortedor.mmps.utilities;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats dates for display, in the device's time zone.
 */
public class DateFormatter {

    /**
     * For example "05-03-2019 04:30 PM".
     */
    public String formatDate(Date date) {
        return new SimpleDateFormat("dd-MM-yyyy hh:mm a", Locale.US).format(date);
    }
}
