package com.netease.nimlib.sdk.rts.model;

import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import java.io.Serializable;
import java.util.List;

/**
 * 实时音视频数据的接口定义
 * <p>
 */
public interface RTSData extends Serializable {

    /**
     * 获取本地实时音视频通话唯一标识
     */
    public String getLocalSessionId();

    /**
     * 获取实时音视频通道ID
     */
    public long getChannelId();

    /**
     * 获取实时音视频通话帐号
     */
    public String getAccount();


    /**
     * 获取实时音视频通话类型
     */
    public List<RTSTunnelType> getTunnelTypes();


    /**
     * 获取扩展信息，可以为空，用户后续的自定义处理
     */
    public String getExtra();


    /**
     * 获取时间戳
     */
    public long getTimeTag();

}
