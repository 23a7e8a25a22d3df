/* Stand-in for the core SDK host: a handler that finds and completes the request a Message answers. */
package com.netease.nimlib.protocol.handler;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.protocol.request.Request;
import com.netease.nimlib.protocol.response.Message;

public abstract class MessageHandler extends ResponseHandler {

    protected Request findSession(Message message) {
        return RequestDispatcher.getInstance().findRequest(message.getSerial());
    }

    /** Completes the answered request's invocation: the result on success, else the code. */
    protected void handleWithSession(Message message, Object result) {
        Request request = RequestDispatcher.getInstance().removeRequest(message.getSerial());
        if (request != null && request.getInvocation() != null) {
            request.getInvocation().complete(message.getResponseCode(), result);
        }
    }
}
