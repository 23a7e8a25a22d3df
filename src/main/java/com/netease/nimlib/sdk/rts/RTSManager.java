package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.rts.RTSManagerImpl2;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.constant.RTSTimeOutEvent;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSOptions;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.util.List;

/**
 * 实时音视频
 * <p>
 */
public abstract class RTSManager {

    /**
     * Returns the instance held in RTSManagerImpl2.InstanceHolder. RTSManager2.getInstance reads a
     * different holder class, RTSManagerImpl.SingletonHolder, so the two accessors do not hand out
     * the same object. A nested holder class is initialized on first access, so the lookup happens
     * only when this method is first called.
     */
    public static RTSManager getInstance() {
        // The declared type is the abstract RTSManager; callers should not depend on the concrete
        // class.
        return RTSManagerImpl2.InstanceHolder.INSTANCE;
    }

    /**
     * 发起实时音视频通话
     *
     * @param account 对方帐号
     * @param types 通道类型列表
     * @param options 需要设置的选项参数
     * @param notifyOption 消息推送字段
     * @param callback    回调对象
     */
    public abstract String start(String account, List<RTSTunnelType> types, RTSOptions options, RTSNotifyOption notifyOption, RTSCallback<RTSData> callback);


    /**
     * 接收实时音视频，发送响应请求
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param options 需要设置的选项参数
     * @param callback    回调对象
     */
    public abstract boolean accept(String rtsSessionId, RTSOptions options, RTSCallback<Boolean> callback);


    /**
     * 挂断通话
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param callback    回调对象
     */
    public abstract boolean close(String rtsSessionId, RTSCallback<Void> callback);

    /**
     * 发送控制命令
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param command 控制消息
     */
    public abstract boolean sendControlCommand(String rtsSessionId, String command, RTSCallback<Void> callback);



    /**
     * Registers the observer when register is true and removes it when false. Unlike the other
     * observe methods it takes no session ID, since an incoming session has no ID known to this
     * side before it arrives, and it returns nothing, so the caller gets no success flag.
     */
    public abstract void observeIncomingSession(Observer<RTSData> observer, boolean register);

    /**
     * 监听对方接听确认消息
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeCalleeAckNotification(String rtsSessionId, Observer<RTSCalleeAckEvent> observer, boolean register);

    /**
     * 监听对方在线端接听确认消息
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeOnlineAckNotification(String rtsSessionId, Observer<RTSOnlineAckEvent> observer, boolean register);


    /**
     * 监听对方挂断消息
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeHangUpNotification(String rtsSessionId, Observer<RTSCommonEvent> observer, boolean register);


    /**
     * 监听内部通道状态
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeChannelState(String rtsSessionId, RTSChannelStateObserver observer, boolean register);

    /**
     * 监听控制消息
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeControlNotification(String rtsSessionId, Observer<RTSControlEvent> observer, boolean register);


    /**
     * 监听超时消息
     *
     * @param rtsSessionId 实时音视频会话ID
     * @param observer     观察者
     * @param register     注册观察者或反注册
     */
    public abstract boolean observeTimeoutNotification(String rtsSessionId, Observer<RTSTimeOutEvent> observer, boolean register);

    /**
     * 发送数据
     *
     * @param data RTSTunData
     */
    public abstract boolean sendData(RTSTunData data);

    /**
     * 监听数据
     *
     * @param rtsSessionId 会话id
     * @param observer RTSTunData
     * @param register true 注册，false反注册
     */
    public abstract boolean observeReceiveData(String rtsSessionId, Observer<RTSTunData> observer, boolean register);


    /**
     * 控制自己端音频输入静音
     */
    public abstract void setMute(String rtsSessionId, boolean isMute);


    /**
     * 判断自己端是否音频输入静音了
     *
     * @return 是否
     */
    public abstract boolean isMuted(String rtsSessionId);


    /**
     * 启用/禁用扬声器播放
     *
     * @param enable 是否启用
     */
    public abstract void setSpeaker(String rtsSessionId, boolean enable);


    /**
     * 扬声器播放是否是打开状态
     *
     * @return 是否
     */
    public abstract boolean isSpeakerOn(String rtsSessionId);
}
