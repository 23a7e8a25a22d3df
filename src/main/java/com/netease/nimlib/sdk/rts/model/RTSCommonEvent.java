/*
 * Pairs an event type with a session object and exposes the RTSData view by delegating every
 * getter, and the local session id setter, to that session. Subclasses add their event-specific
 * fields on top of this shared delegation.
 */
package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import java.util.List;

/**
 * 实时音视频通话相关事件，主要用于对象继承基类，不要直接使用此类
 * <p>
 */
public class RTSCommonEvent implements RTSData {

    /**
     * 实时音视频通话相关事件枚举
     */
    protected RTSEventType event;

    /**
     * 实时音视频数据定义
     */
    protected RTSSession data;

    /**
     * The session is stored as given; with a null session every delegating accessor below throws
     * NullPointerException, since none of them checks it.
     */
    public RTSCommonEvent(RTSEventType event, RTSSession data) {
        this.event = event;
        this.data = data;
    }

    public RTSEventType getEvent() {
        return event;
    }

    /**
     * 设置本地实时音视频通话唯一标识
     */
    public void setLocalSessionId(String localSessionId) {
        // The id is not kept in the event itself; the change is made on the wrapped session
        // object, so anyone holding that same session sees it.
        data.setLocalSessionId(localSessionId);
    }

    /**
     * 获取本地实时音视频通话唯一标识
     */
    @Override
    public String getLocalSessionId() {
        return data.getLocalSessionId();
    }


    /**
     * 获取实时音视频通道ID
     */
    @Override
    public long getChannelId() {
        return data.getChannelId();
    }

    /**
     * 获取实时音视频通话帐号
     */
    @Override
    public String getAccount() {
        return data.getAccount();
    }

    /**
     * 获取实时音视频通话类型
     */
    @Override
    public List<RTSTunnelType> getTunnelTypes() {
        return data.getTunnelTypes();
    }

    /**
     * 获取扩展信息，可以为空，用户后续的自定义处理
     */
    @Override
    public String getExtra() {
        return data.getExtra();
    }

    /**
     * 获取时间戳
     */
    @Override
    public long getTimeTag() {
        return data.getTimeTag();
    }
}
