/*
 * Declares the RTS session operations: methods suffixed 1 work on an RTSSession or a channel id,
 * while those suffixed 2 address a session by name. Most results arrive through the returned
 * futures, and the AbortableFuture ones can also be aborted.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;

public interface RTSService
{
    AbortableFuture<RTSSession> createSession1(List<RTSTunnelType> tunnelTypes, String account, RTSNotifyOption option);

    InvocationFuture<Void> acceptSession1(RTSSession session);

    InvocationFuture<Void> rejectSession1(RTSSession session);

    InvocationFuture<Void> hangUpSession1(long channelId);

    InvocationFuture<Void> sendControlCommand(long channelId, byte type, String content);

    InvocationFuture<RTSAccountList> sendKeepCallingNotifyToIOS(RTSSession session);

    InvocationFuture<Void> createSession2(String sessionName, String extra);

    AbortableFuture<RTSSession> joinSession2(String sessionName);

    /**
     * Returns nothing, so no account lookup result comes back through this call.
     */
    void queryUserAccounts(String sessionName, List<Long> uids);
}
