/* Stand-in for the core SDK host: the process-wide context, app key and logged-in account. */
package com.netease.nimlib;

import android.content.Context;

public final class NimContext {
    private static Context context;
    private static String appKey;
    private static String accountId;

    public static Context getContext() {
        return context;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getAccountId() {
        return accountId;
    }

    public static void init(Context context, String appKey) {
        NimContext.context = context.getApplicationContext();
        NimContext.appKey = appKey;
    }

    public static void setAccountId(String accountId) {
        NimContext.accountId = accountId;
    }
}
