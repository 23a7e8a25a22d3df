package com.netease.nimlib.rts.internal;

/**
 * RtsEngineImpl forwards native events here. It never passes error 1002 to onError, and onLogin's
 * json argument carries a file name.
 */
public interface RtsEngineListener {

    /**
     * 登录通道回调
     * @param result 返回码
     */
    void onLogin(int result, String json);

    /**
     * 已连接成功
     */
    void onConnected();

    /**
     * 接收到数据
     * @param buffer 数据缓存
     * @param size 数据长度
     * @param seq 序列号
     */
    void onData(byte[] buffer, int size, long seq);

    /**
     * 用户加入
     * @param cid 对方id
     */
    void onUserJoin(long cid);

    /**
     * 用户退出
     * @param cid 对方id
     * @param type 退出类型
     */
    void onUserLeave(long cid, int type);

    /**
     * 已断开连接
     */
    void onDisconnected();

    /**
     * 错误回调
     */
    void onError(int errorCode);
}
