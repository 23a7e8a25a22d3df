/*
 * Registers the RTS module with the SDK plugin mechanism. getServices maps the RTSService API to
 * SignalServiceImpl. getResponseHandlers routes eleven response message types to one
 * RTSResponseHandler. init, postInit and parseAttachment contribute nothing.
 */
package com.netease.nimlib.rts.plugin;

import android.content.Context;

import com.netease.nimlib.biz.handler.ResponseHandler;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.plugin.IPlugin;
import com.netease.nimlib.rts.RTSService;
import com.netease.nimlib.rts.response.RTSResponseHandler;
import com.netease.nimlib.rts.protocol.packet.response.session.CalleeAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.ControlAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.ControlMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.DataMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.FailureMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.AccountMappingMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.NotifyMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.OnlineAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.PeerHangUpMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.StartMessage;
import com.netease.nimlib.rts.signal.SignalServiceImpl;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.service.AbstractService;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * RTS 插件
 *
 */

public class Plugin implements IPlugin {

    /**
     * No setup is needed at init or postInit.
     */
    @Override
    public final void init(Context context) {
    }

    @Override
    public final void postInit(Context context) {
    }

    @Override
    public final Map<Class<?>, Class<? extends AbstractService>> getServices() {
        // Capacity 1 because exactly one service mapping is registered.
        Map<Class<?>, Class<? extends AbstractService>> exportClz = new HashMap<>(1);
        exportClz.put(RTSService.class, SignalServiceImpl.class); // 服务 API 到服务实现注册
        return exportClz;
    }

    @Override
    public final MsgAttachment parseAttachment(int msgType, JSONObject data) {
        // This plugin parses no attachments, so every msgType yields null.
        return null;
    }

    @Override
    public final Map<Class<? extends Message>, ResponseHandler> getResponseHandlers() {
        Map<Class<? extends Message>, ResponseHandler> exportClz = new HashMap<>();

        // A single handler instance serves every message type below; each call to
        // getResponseHandlers builds a new instance.
        RTSResponseHandler rtsResponseHandler = new RTSResponseHandler();
        exportClz.put(ControlAckMessage.class, rtsResponseHandler);
        exportClz.put(StartMessage.class, rtsResponseHandler);
        exportClz.put(FailureMessage.class, rtsResponseHandler);
        exportClz.put(IncomingMessage.class, rtsResponseHandler);
        exportClz.put(CalleeAckMessage.class, rtsResponseHandler);
        exportClz.put(OnlineAckMessage.class, rtsResponseHandler);
        exportClz.put(PeerHangUpMessage.class, rtsResponseHandler);
        exportClz.put(ControlMessage.class, rtsResponseHandler);
        exportClz.put(NotifyMessage.class, rtsResponseHandler);
        exportClz.put(DataMessage.class, rtsResponseHandler);
        exportClz.put(AccountMappingMessage.class, rtsResponseHandler);

        return exportClz;
    }
}
