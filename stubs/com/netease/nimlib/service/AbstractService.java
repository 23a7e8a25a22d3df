/* Stand-in for the core SDK host: base of a plug-in service; the host sets the open invocation. */
package com.netease.nimlib.service;

import com.netease.nimlib.invocation.Invocation;

public abstract class AbstractService {
    private Invocation invocation;

    protected Invocation getInvocation() {
        return invocation;
    }

    public void setInvocation(Invocation invocation) {
        this.invocation = invocation;
    }
}
