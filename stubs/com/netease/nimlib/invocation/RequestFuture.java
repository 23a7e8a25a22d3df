/* Stand-in for the core SDK host: a service's own future of a sent request. */
package com.netease.nimlib.invocation;

import com.netease.nimlib.protocol.request.Request;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.RequestCallback;

@SuppressWarnings("rawtypes")
public class RequestFuture<R extends Request> implements AbortableFuture {
    private final R request;

    public RequestFuture(R request) {
        this.request = request;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setCallback(RequestCallback callback) {
        request.getInvocation().setCallback(callback);
    }

    @Override
    public boolean abort() {
        request.cancel();
        return false;
    }
}
