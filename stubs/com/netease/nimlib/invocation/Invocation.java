/* Stand-in for the core SDK host: one service call, completed by the response to its request. */
package com.netease.nimlib.invocation;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

public class Invocation implements AbortableFuture<Object> {
    private RequestCallback<Object> callback;
    private boolean done;
    private int code;
    private Object result;

    @Override
    public synchronized void setCallback(RequestCallback<Object> callback) {
        this.callback = callback;
        if (done) {
            deliver();
        }
    }

    @Override
    public boolean abort() {
        return false;
    }

    public synchronized void complete(int code, Object result) {
        if (done) {
            return;
        }
        this.done = true;
        this.code = code;
        this.result = result;
        if (callback != null) {
            deliver();
        }
    }

    private void deliver() {
        RequestCallback<Object> cb = callback;
        callback = null;
        if (code == 200) {
            cb.onSuccess(result);
        } else {
            cb.onFailed(code);
        }
    }
}
