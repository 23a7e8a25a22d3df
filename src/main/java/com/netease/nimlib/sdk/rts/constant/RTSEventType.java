package com.netease.nimlib.sdk.rts.constant;

/**
 * 实时音视频通话相关事件类型
 * <p>
 */
public enum RTSEventType {

    /**
     * UNDEFINE carries no event of its own. It is declared first, so reordering constants changes
     * every ordinal() value.
     */
    UNDEFINE,

    /**
     * 被叫方同意接听
     */
    CALLEE_ACK_AGREE,

    /**
     * 被叫方拒绝接听
     */
    CALLEE_ACK_REJECT,

    /**
     * 被叫方忙
     */
    CALLEE_ACK_BUSY,

    /**
     * 被叫方在线客户端同意接听
     */
    CALLEE_ONLINE_CLIENT_ACK_AGREE,

    /**
     * 被叫方在线客户端拒绝接听
     */
    CALLEE_ONLINE_CLIENT_ACK_REJECT,


    /**
     * 对方挂断
     */
    PEER_HANG_UP,

    /**
     * 自定义控制命令
     */
    CONTROL_NOTIFICATION,

    /**
     * 通知ACCOUNT ID 映射VID
     */
    NOTIFY_ACCOUNT_ID_MAPPING

}
