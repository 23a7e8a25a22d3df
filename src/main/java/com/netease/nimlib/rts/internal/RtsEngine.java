package com.netease.nimlib.rts.internal;

/**
 * 网络引擎
 */

public abstract class RtsEngine {

    /**
     * 启动网络
     */
    public abstract boolean start(RtsConfig config);

    /**
     * Logs the data tunnel in again; in RtsEngineImpl a native relogin with the last config.
     */
    public abstract boolean reconnect();

    /**
     * 停止网络
     */
    public abstract void stop();

    /**
     * 发送数据
     *
     * @param buffer 数据缓存
     * @param size   数据长度
     * @param seq    序列号
     */
    public abstract boolean sendData(byte[] buffer, int size, long seq);

    /**
     * 释放网络资源
     */
    public abstract void release();
}
