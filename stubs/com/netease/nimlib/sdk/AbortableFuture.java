/* Stand-in for the core SDK host's future that can be aborted. */
package com.netease.nimlib.sdk;

public interface AbortableFuture<T> extends InvocationFuture<T> {
    boolean abort();
}
