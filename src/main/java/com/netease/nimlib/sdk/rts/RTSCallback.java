package com.netease.nimlib.sdk.rts;

/**
 * 实时音视频回调
 * <p>
 */
public interface RTSCallback<T> {
    /**
     * 成功回调
     */
    public void onSuccess(T result);

    /**
     * 失败回调
     *
     * @param code 错误码
     */
    public void onFailed(int code);

    /**
     * Receives an exception thrown while the operation runs, as distinct from an error code passed
     * to onFailed.
     */
    public void onException(Throwable throwable);
}
