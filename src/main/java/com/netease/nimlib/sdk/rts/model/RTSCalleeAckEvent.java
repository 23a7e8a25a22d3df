/*
 * Callee acknowledgement event: it carries the common event's type and session fields plus a
 * mutable tunnel-ready flag, which whoever receives the event reads through isTunReady.
 */
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;

/**
 * 对方初始化成功消息通知，主叫方收到此消息后，可以开始发送数据
 * <p>
 */
public class RTSCalleeAckEvent extends RTSCommonEvent {

    private boolean isTunReady = false;

    public RTSCalleeAckEvent(RTSEventType type, RTSSession rtsSession) {
        super(type, rtsSession);
    }

    public boolean isTunReady() {
        return isTunReady;
    }

    /**
     * The value is false until this is called.
     */
    public void setTunReady(boolean tunReady) {
        isTunReady = tunReady;
    }

}
