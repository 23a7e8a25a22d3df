/* Stand-in for the core SDK host's storage kinds. */
package com.netease.nimlib.storage.path;

public enum StorageType {
    DEFAULT
}
