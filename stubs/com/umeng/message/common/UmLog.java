// Stand-in for the push SDK's log.
package com.umeng.message.common;

import android.util.Log;

public class UmLog {
    public static boolean LOG = false;

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
