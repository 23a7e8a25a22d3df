/*
 * Reports how one of the callee's online clients answered, adding that client's byte type to the
 * common event's type and session; the type is fixed at construction.
 */
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/**
 * 对方在线客户端接听情况通知
 * <p>
 */
public class RTSOnlineAckEvent extends RTSCommonEvent {
    /**
     * 客户端类型
     */
    private byte clientType;

    public RTSOnlineAckEvent(RTSEventType type, RTSSession rtsSession, byte clientType) {
        super(type, rtsSession);
        this.clientType = clientType;
    }

    public byte getClientType() {
        return clientType;
    }
}
