package com.netease.nimlib.sdk.rts.constant;

/**
 * 实时音视频超时类型
 * <p>
 */
public enum RTSTimeOutEvent {
    /**
     * 主叫方超时通知
     */
    OUTGOING_TIMEOUT,
    /**
     * 被叫方超时通知
     */
    INCOMING_TIMEOUT
}
