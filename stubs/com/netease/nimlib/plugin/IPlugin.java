/* Stand-in for the core SDK host's plug-in contract. */
package com.netease.nimlib.plugin;

import android.content.Context;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.service.AbstractService;

import java.util.Map;

import org.json.JSONObject;

public interface IPlugin {
    void init(Context context);

    void postInit(Context context);

    Map<Class<?>, Class<? extends AbstractService>> getServices();

    MsgAttachment parseAttachment(int msgType, JSONObject data);

    Map<Class<? extends Message>, ResponseHandler> getResponseHandlers();
}
