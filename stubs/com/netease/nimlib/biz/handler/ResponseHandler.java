/* Stand-in for the core SDK host: handles the Messages a plug-in registers it for. */
package com.netease.nimlib.biz.handler;

import com.netease.nimlib.protocol.response.Message;

public abstract class ResponseHandler {
    public abstract void handleResponse(Message message);
}
