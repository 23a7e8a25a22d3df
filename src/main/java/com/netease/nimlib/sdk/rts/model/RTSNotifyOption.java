package com.netease.nimlib.sdk.rts.model;

import java.io.Serializable;

/**
 * 发起实时音视频请求时，可以选择是否需要发送APNS消息推送
 * <p>
 */
public class RTSNotifyOption implements Serializable {


    /**
     * 默认配置，主叫方发起请求时，自动发送被叫方的push通知
     */
    public boolean apnsInuse = true;


    /**
     * 默认配置，IOS 消息推送时，消息自带角标功能
     */
    public boolean apnsBadge = true;


    /**
     * 默认配置，IOS 消息推送时，在消息内容前面是否添加前缀
     */
    public boolean apnsWithPrefix = true;


    /**
     * IOS 消息推送时的内容
     * 默认由系统自动填充，不需要手动填写。
     * 在某些情况下，由于APNS的payload不支持json结构，因此开发者希望看到一些指定内容的消息，让开发者自己来构造ios的推送内容。
     */
    public String apnsContent = null;

    /**
     * IOS 消息推送时，额外的可选数据字段（如果有多个字段，请使用json的key-value结构转化为string之后再传入）
     */
    public String extendMessage = null;


    /**
     * IOS 当发送voip推送时使用该字段
     */
    public String apnsPayload = null;

    /**
     * IOS 消息推送时，对方通知的铃声，不填或者为空字符串使用系统默认铃声
     */
    public String apnsSound = null;


    /**
     * 保持呼叫，如果为true，则不论对方是否在线，直接发送离线消息
     */
    public boolean forceKeepCalling = true;

}
