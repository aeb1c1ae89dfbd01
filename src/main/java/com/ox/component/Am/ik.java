/*
 * Writes msg to the Android debug log under tag.
 */
package com.ox.component.Am;

import android.util.Log;

/**
 * The app's debug log line.
 */
public class ik {
    public static void Am(String tag, String msg) {
        Log.d(tag, msg);
    }
}
