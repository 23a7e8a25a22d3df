/* Stand-in for the core SDK host's request: packs its own body; the dispatcher frames it. */
package com.netease.nimlib.protocol.request;

import com.netease.nimlib.invocation.Invocation;
import com.netease.nimlib.network.packet.codec.Pack;

public abstract class Request {
    private Invocation invocation;
    private volatile boolean closed;

    public abstract Pack toPayload();

    public abstract byte getServiceType();

    public abstract byte getCommandId();

    public Invocation getInvocation() {
        return invocation;
    }

    public void setInvocation(Invocation invocation) {
        this.invocation = invocation;
    }

    public void cancel() {
        closed = true;
    }

    public boolean isClosed() {
        return closed;
    }
}
