/*
 * Implements RTSService by building one protocol request per call, attaching the current
 * invocation from AbstractService and sending it through the RequestDispatcher singleton. Each
 * request gets its invocation before it is sent. Only createSession1 and joinSession2 return a
 * future: a RequestFuture wrapping the request, whose abort cancels it. The other methods return
 * null, or nothing in the case of queryUserAccounts.
 */
package com.netease.nimlib.rts.signal;

import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.invocation.RequestFuture;
import com.netease.nimlib.rts.RTSAccountList;
import com.netease.nimlib.rts.RTSService;
import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.rts.protocol.request.core.session.AckSessionRequest;
import com.netease.nimlib.rts.protocol.request.core.session.ControlCommandRequest;
import com.netease.nimlib.rts.protocol.request.core.session.CreateSession2Request;
import com.netease.nimlib.rts.protocol.request.core.session.CreateSessionRequest;
import com.netease.nimlib.rts.protocol.request.core.session.HangUpRequest;
import com.netease.nimlib.rts.protocol.request.core.session.JoinSession2Request;
import com.netease.nimlib.rts.protocol.request.core.session.KeepCallingNotifyRequest;
import com.netease.nimlib.rts.protocol.request.core.session.QueryUserAccountsRequest;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;
import com.netease.nimlib.service.AbstractService;

import java.util.ArrayList;
import java.util.List;

public class SignalServiceImpl extends AbstractService implements RTSService {

    @Override
    public AbortableFuture<RTSSession> createSession1(List<RTSTunnelType> tunnelTypes, String account, RTSNotifyOption option) {
        // The single callee account is wrapped in a one-element list. The tunnel types are
        // converted to their byte values in the given order.
        ArrayList<String> accounts = new ArrayList<>(1);
        accounts.add(account);
        List<Byte> types = new ArrayList<>();
        for (RTSTunnelType type : tunnelTypes) {
            types.add(type.getValue());
        }
        CreateSessionRequest msg = new CreateSessionRequest(types, accounts, option);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return new RequestFuture<CreateSessionRequest>(msg) {
            @Override
            public final boolean abort() {
                msg.cancel();
                return false;
            }
        };
    }

    @Override
    public InvocationFuture<Void> rejectSession1(RTSSession session) {
        // A null session sends nothing, and the method returns null just as it does after sending.
        if (session != null) {
            AckSessionRequest msg = new AckSessionRequest(session.getChannelId(), false);
            msg.setInvocation(getInvocation());
            RequestDispatcher.getInstance().send(msg);
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> acceptSession1(RTSSession session) {
        if (session != null) {
            // The boolean passed to AckSessionRequest selects accept (true) or reject (false) for
            // the same channel id.
            AckSessionRequest msg = new AckSessionRequest(session.getChannelId(), true);
            msg.setInvocation(getInvocation());
            RequestDispatcher.getInstance().send(msg);
        }
        return null;
    }

    @Override
    public InvocationFuture<Void> hangUpSession1(long channelId) {
        HangUpRequest msg = new HangUpRequest(channelId);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return null;
    }

    @Override
    public InvocationFuture<Void> sendControlCommand(long channelId, byte type, String content) {
        ControlCommandRequest msg = new ControlCommandRequest(channelId, type, content);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return null;
    }

    @Override
    public InvocationFuture<RTSAccountList> sendKeepCallingNotifyToIOS(RTSSession session) {
        // Unlike accept and reject, this method has no null check, so the session must be
        // non-null.
        KeepCallingNotifyRequest msg = new KeepCallingNotifyRequest(session.getAccount(), session.getChannelId());
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return null;
    }

    @Override
    public InvocationFuture<Void> createSession2(String sessionName, String extra) {
        CreateSession2Request msg = new CreateSession2Request(sessionName, extra);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return null;
    }

    @Override
    public AbortableFuture<RTSSession> joinSession2(String sessionName) {
        JoinSession2Request msg = new JoinSession2Request(sessionName);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
        return new RequestFuture<JoinSession2Request>(msg) {
            @Override
            public final boolean abort() {
                // Same abort behaviour as createSession1: the request is cancelled and false is
                // returned.
                msg.cancel();
                return false;
            }
        };
    }

    @Override
    public void queryUserAccounts(String sessionName, List<Long> uids) {
        // Fire-and-forget: the request is sent and nothing is returned to the caller.
        QueryUserAccountsRequest msg = new QueryUserAccountsRequest(sessionName, uids);
        msg.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(msg);
    }
}
