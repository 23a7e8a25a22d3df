package com.netease.nimlib.sdk.rts.model;

/**
 * 实时音视频信令提示音配置
 * <p>
 */
public class RTSRingerConfig {

    /** 连接中响铃 */
    public int res_connecting;
    /** 响铃 */
    public int res_ring;
    /** 正在忙响铃 */
    public int res_peer_busy;
    /** 拒绝 */
    public int res_peer_reject;
    /** 没有应答 */
    public int res_no_response;
}
