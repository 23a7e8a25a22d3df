package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

/**
 * 实时音视频通道状态回调
 * <p>
 */
public interface RTSChannelStateObserver {

    /**
     * 连接服务器结果通知
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param tunnelType   通道类型
     * @param channelId    通道ID
     * @param version      服务器版本
     * @param info         附加信息
     */
    public void onConnectResult(String rtsSessionId, RTSTunnelType tunnelType, long channelId, int version, String info);


    /**
     * Notification that the channel of the given tunnel type in this session is established.
     * Unlike onConnectResult it carries no channel ID, version or extra info, so keep those from
     * the connect result if they are needed later.
     */
    public void onChannelEstablished(String rtsSessionId, RTSTunnelType tunnelType);

    /**
     * 用户加入通道的通知
     *
     * @param rtsSessionId      实时音视频会话ID
     * @param tunnelType        通道类型
     * @param account           用户ID
     */
    public void onUserJoin(String rtsSessionId, RTSTunnelType tunnelType, String account);


    /**
     * 用户离开通道的通知
     *
     * @param rtsSessionId      实时音视频会话ID
     * @param tunnelType        通道类型
     * @param account           用户ID
     * @param reason            引发离开的原因
     */
    public void onUserLeave(String rtsSessionId, RTSTunnelType tunnelType, String account, int reason);


    /**
     * 实时音视频与服务器断开连接的通知
     *
     * @param rtsSessionId      实时音视频会话ID
     * @param tunnelType        通道类型
     */
    public void onDisconnectServer(String rtsSessionId, RTSTunnelType tunnelType);

    /**
     * 实时音视频出错的通知
     *
     * @param rtsSessionId      实时音视频会话ID
     * @param tunnelType        通道类型
     * @param error             错误类别
     */
    public void onError(String rtsSessionId, RTSTunnelType tunnelType, int error);


    /**
     * 实时音视频网络质量变化通知
     *
     * @param rtsSessionId      实时音视频会话ID
     * @param tunnelType        通道类型
     * @param status            当前的网络质量评分
     */
    public void onNetworkStatusChange(String rtsSessionId, RTSTunnelType tunnelType, int status);
}
