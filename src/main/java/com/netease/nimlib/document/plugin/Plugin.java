/*
 * Registers the document module with the plugin host. It binds the DMService interface to its
 * DocQueryService implementation and routes three document response message types to one shared
 * DocResponseHandler. The initialization hooks do nothing, and no message attachments are parsed.
 */
package com.netease.nimlib.document.plugin;

import android.content.Context;

import com.netease.nimlib.document.DMService;
import com.netease.nimlib.document.handler.DocResponseHandler;
import com.netease.nimlib.document.response.DocListResponse;
import com.netease.nimlib.document.response.DocResponse;
import com.netease.nimlib.document.response.DocUrlResponse;
import com.netease.nimlib.document.query.DocQueryService;
import com.netease.nimlib.plugin.IPlugin;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.service.AbstractService;
import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.protocol.response.Message;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class Plugin implements IPlugin {

    @Override
    public final void init(final Context context) {
    }

    @Override
    public final void postInit(Context context) {
    }

    @Override
    public final MsgAttachment parseAttachment(int msgType, JSONObject json) {
        // Returns null for every message type, so this plugin supplies no attachment parsing.
        return null;
    }

    @Override
    public final Map<Class<?>, Class<? extends AbstractService>> getServices() {
        // Capacity 1 fits the single interface-to-implementation binding below.
        Map<Class<?>, Class<? extends AbstractService>> services = new HashMap<>(1);
        services.put(DMService.class, DocQueryService.class);
        return services;
    }

    @Override
    public final Map<Class<? extends Message>, ResponseHandler> getResponseHandlers() {
        Map<Class<? extends Message>, ResponseHandler> handlers = new HashMap<>();
        // One handler instance serves all three response types, so any state it keeps is shared
        // among them.
        DocResponseHandler handler = new DocResponseHandler();
        handlers.put(DocResponse.class, handler);
        handlers.put(DocListResponse.class, handler);
        handlers.put(DocUrlResponse.class, handler);
        return handlers;
    }
}
