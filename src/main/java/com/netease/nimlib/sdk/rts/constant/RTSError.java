package com.netease.nimlib.sdk.rts.constant;

/**
 * 实时音视频错误码
 * <p>
 */
public interface RTSError {

    /**
     * 录音失败
     */
    int AUDIO_RECORD_ERROR = 1;
    /**
     * 播放失败
     */
    int AUDIO_PLAYOUT_ERROR = 2;

    /**
     * 当前协议版本过低，需要升级
     */
    int PROTOCOL_SELF_LOWER = 50;

    /**
     * 对端协议版本过低，告知用户，让对方升级
     */
    int PROTOCOL_PEER_LOWER = 51;

}
