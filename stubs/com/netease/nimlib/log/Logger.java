/* Stand-in for the core SDK host's logger: writes to android.util.Log. */
package com.netease.nimlib.log;

import android.util.Log;

public final class Logger {
    public static void log(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
    }
}
