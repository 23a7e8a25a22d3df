/*
 * Returns true when the device runs API level 14 (ICE_CREAM_SANDWICH) or higher, otherwise false.
 */
package com.netease.nimlib.rts.config;

import android.os.Build;

public final class BuildUtils {

    public static boolean isSdkAtLeast14() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return true;
        }
        return false;
    }
}
