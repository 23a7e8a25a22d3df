/* Stand-in for the core SDK host's storage paths: the app's files directory. */
package com.netease.nimlib.storage.path;

import com.netease.nimlib.NimContext;

public final class StorageManager {
    private static final StorageManager INSTANCE = new StorageManager();

    public static StorageManager getInstance() {
        return INSTANCE;
    }

    public String getDirectory(StorageType type) {
        return NimContext.getContext().getFilesDir().getAbsolutePath();
    }
}
