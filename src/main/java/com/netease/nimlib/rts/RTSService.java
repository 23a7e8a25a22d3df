package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;

/**
 * Methods ending in 1 take RTSSession objects or channel ids. Methods ending in 2 take session
 * names. RTSManagerImpl calls createSession2 here.
 */
public abstract interface RTSService
{
    public abstract AbortableFuture<RTSSession> createSession1(List<RTSTunnelType> paramList, String paramString, RTSNotifyOption paramRTSNotifyOption);

    public abstract InvocationFuture<Void> acceptSession1(RTSSession paramRTSSession);

    public abstract InvocationFuture<Void> rejectSession1(RTSSession paramRTSSession);

    /**
     * A session is addressed here by its long channel id, not by the RTSSession object.
     */
    public abstract InvocationFuture<Void> hangUpSession1(long paramLong);

    public abstract InvocationFuture<Void> sendControlCommand(long paramLong, byte paramByte, String paramString);

    public abstract InvocationFuture<RTSAccountList> sendKeepCallingNotifyToIOS(RTSSession paramRTSSession);

    public abstract InvocationFuture<Void> createSession2(String paramString1, String paramString2);

    public abstract AbortableFuture<RTSSession> joinSession2(String paramString);

    public abstract void queryUserAccounts(String paramString, List<Long> paramList);
}
