/*
 * Turns server responses for real-time sessions into client-side objects, choosing the path by
 * command id. Answers to session creation and data-tunnel joins, failures, notifications and
 * control acknowledgements are passed to handleWithSession, together with an RTSSession or account
 * list built from the message, or null. Peer-driven events are wrapped with their channel id and
 * sent through EventDispatcher: callee and online acks, control, peer hang-up and account mapping.
 * Incoming-call messages build a session and, when the callee is not online, announce it by
 * broadcast.
 */
package com.netease.nimlib.rts.response;

import android.content.Intent;

import com.netease.nimlib.NimContext;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.dispatch.RequestDispatcher;
import com.netease.nimlib.protocol.handler.MessageHandler;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.rts.AccountMappingEvent;
import com.netease.nimlib.rts.RTSAccountList;
import com.netease.nimlib.rts.RTSEventWrapper;
import com.netease.nimlib.rts.RTSSession;
import com.netease.nimlib.rts.config.BuildUtils;
import com.netease.nimlib.rts.event.EventDispatcher;
import com.netease.nimlib.rts.protocol.packet.response.session.AccountMappingMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.CalleeAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.ControlAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.ControlMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.DataMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.FailureMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.IncomingMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.NotifyMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.OnlineAckMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.PeerHangUpMessage;
import com.netease.nimlib.rts.protocol.packet.response.session.StartMessage;
import com.netease.nimlib.rts.protocol.request.core.session.CreateSessionRequest;
import com.netease.nimlib.rts.protocol.request.core.session.HangUpRequest;
import com.netease.nimlib.rts.protocol.request.core.session.JoinSession2Request;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSCalleeAckEvent;
import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSOnlineAckEvent;

import java.util.Collections;

/**
 * Holds no fields; every branch works only from the message it receives.
 */
public final class RTSResponseHandler extends MessageHandler {

    @Override
    public void handleResponse(Message message) {
        // Each case casts the message to the subclass its command id carries. The id and the class
        // must stay in step, or the cast throws ClassCastException.
        switch (message.getCommandId()) {
            case 1:
                StartMessage startMessage = (StartMessage) message;
                // The matching request is fetched first because its closed flag decides whether a
                // session-bearing answer is used at all.
                CreateSessionRequest createRequest = (CreateSessionRequest) findSession(startMessage);
                // Stays null when the answer has no session info, and handleWithSession then
                // receives null.
                RTSSession session = null;
                if (startMessage.hasSessionInfo()) {
                    // If the local request was closed before the server answered, the channel is
                    // hung up on the server instead of being delivered.
                    if (createRequest.isClosed()) {
                        RequestDispatcher.getInstance().send(new HangUpRequest(startMessage.getChannelId()));
                        return;
                    }

                    // Copies the answer's identity, tunnel types, accounts, tunnel configs and
                    // account-to-uid map into a fresh session object.
                    session = new RTSSession();
                    session.setLocalSessionId(startMessage.getLocalSessionId());
                    session.setSessionName(startMessage.getSessionName());
                    session.setChannelId(startMessage.getChannelId());
                    session.setTimeTag(startMessage.getTimeTag());
                    session.setTunnelTypes(startMessage.getTunnelTypes());
                    session.setPeerId(startMessage.getPeerId());
                    session.setAccount(startMessage.getAccount());
                    session.setAccounts(startMessage.getAccounts());
                    session.putTunnelConfigs(startMessage.getTunnelConfigs());
                    session.setAccountUids(startMessage.getAccountUids());
                }

                handleWithSession(startMessage, session);
                break;

            case 14:
                DataMessage dataMessage = (DataMessage) message;
                // Command 14 pairs with a JoinSession2Request rather than a CreateSessionRequest.
                JoinSession2Request joinRequest = (JoinSession2Request) findSession(dataMessage);
                session = null;
                if (dataMessage.hasSessionInfo()) {
                    // Unlike the start case, a closed data request is dropped without posting a
                    // hang-up.
                    if (joinRequest.isClosed()) {
                        return;
                    }

                    session = new RTSSession();
                    // The peer id is the uid stored under this client's own account id. For
                    // example, with the map {alice: 11, bob: 22} and alice logged in, the peer id
                    // is 11.
                    session.setPeerId(dataMessage.getAccountUids().get(NimContext.getAccountId()));
                    session.setLocalSessionId(dataMessage.getLocalSessionId());
                    session.setChannelId(dataMessage.getChannelId());
                    // A data message carries one tunnel config and its type is fixed to DATA, so
                    // both are wrapped as single-element lists for the list-based setters.
                    session.putTunnelConfigs(Collections.singletonList(dataMessage.getTunnelConfig()));
                    session.setAccountUids(dataMessage.getAccountUids());
                    session.setTunnelTypes(Collections.singletonList(RTSTunnelType.DATA));
                    session.setExtra(dataMessage.getExtra());
                }
                handleWithSession(dataMessage, session);

                break;

            case 3:
                IncomingMessage incomingMessage = (IncomingMessage) message;
                // Incoming channels on devices below API level 14 are hung up on the server and
                // not surfaced.
                if (!BuildUtils.isSdkAtLeast14()) {
                    RequestDispatcher.getInstance().send(new HangUpRequest(incomingMessage.getChannelId()));
                    return;
                }

                // Built before the online check, although only the offline branch below uses it in
                // this handler.
                RTSSession incomingSession = new RTSSession();
                incomingSession.setLocalSessionId(incomingMessage.getLocalSessionId());
                incomingSession.setAccount(incomingMessage.getAccount());
                incomingSession.setChannelId(incomingMessage.getChannelId());
                incomingSession.setEnabled(incomingMessage.isEnabled());
                incomingSession.setTunnelTypes(incomingMessage.getTunnelTypes());
                incomingSession.setPeerId(incomingMessage.getPeerId());
                incomingSession.setTimeTag(incomingMessage.getTimeTag());
                incomingSession.setAccountUids(incomingMessage.getAccountUids());
                incomingSession.setNotifyOption(incomingMessage.getNotifyOption());
                incomingSession.setAccounts(incomingMessage.getAccounts());
                incomingSession.putTunnelConfigs(incomingMessage.getTunnelConfigs());

                // When the callee is not online, the session is broadcast under an action and a
                // permission both prefixed with the app's package name, so only receivers holding
                // that permission get it. An online incoming message ends here with no further
                // work.
                if (!incomingMessage.isOnline()) {
                    Intent intent = new Intent(NimContext.getContext().getPackageName() + ".ACTION.RECEIVE_RTS_NOTIFICATION");
                    intent.putExtra("com.netease.nim.EXTRA.BROADCAST_MSG", incomingSession);
                    NimContext.getContext().sendBroadcast(intent, NimContext.getContext().getPackageName() + ".permission.RECEIVE_MSG");
                    Logger.log("", "send broadcast to notify incoming session");
                    Logger.log("RTSResponseHandler", "receive an online incoming call");
                }
                break;

            case 2:
                FailureMessage failureMessage = (FailureMessage) message;
                // Account info is optional; without it handleWithSession gets null rather than an
                // empty list.
                RTSAccountList accounts = null;
                if (failureMessage.hasAccountInfo()) {
                    accounts = new RTSAccountList(failureMessage.getAccounts());
                }
                handleWithSession(failureMessage, accounts);
                break;

            case 5:
                CalleeAckMessage calleeAckMessage = (CalleeAckMessage) message;
                // The single agree flag picks between the agree and reject event types.
                RTSCalleeAckEvent calleeAckEvent = new RTSCalleeAckEvent(
                        calleeAckMessage.isAgree() ? RTSEventType.CALLEE_ACK_AGREE : RTSEventType.CALLEE_ACK_REJECT,
                        new RTSSession(calleeAckMessage.getChannelId(), calleeAckMessage.getAccount()));
                // The wrapper pairs the event with its channel id; every event case below follows
                // the same pattern.
                EventDispatcher.dispatch(new RTSEventWrapper(calleeAckMessage.getChannelId(), calleeAckEvent));
                break;

            case 6:
                OnlineAckMessage onlineAckMessage = (OnlineAckMessage) message;
                // Like the callee ack, but the session's middle argument is null and the answering
                // client's type is passed into the event.
                RTSOnlineAckEvent onlineAckEvent = new RTSOnlineAckEvent(
                        onlineAckMessage.isAgree() ? RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE : RTSEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT,
                        new RTSSession(onlineAckMessage.getChannelId(), null, onlineAckMessage.getAccount()),
                        onlineAckMessage.getClientType());
                EventDispatcher.dispatch(new RTSEventWrapper(onlineAckMessage.getChannelId(), onlineAckEvent));
                break;

            case 11:
                ControlMessage controlMessage = (ControlMessage) message;
                // The control type and extra are carried over unchanged from the message.
                RTSControlEvent controlEvent = new RTSControlEvent(
                        RTSEventType.CONTROL_NOTIFICATION,
                        new RTSSession(controlMessage.getChannelId(), controlMessage.getAccount()),
                        controlMessage.getControlType(),
                        controlMessage.getControlExtra());
                EventDispatcher.dispatch(new RTSEventWrapper(controlMessage.getChannelId(), controlEvent));
                break;

            case 9:
                PeerHangUpMessage hangUpMessage = (PeerHangUpMessage) message;
                // This session records both the account and the peer account of the hang-up.
                RTSCommonEvent hangUpEvent = new RTSCommonEvent(RTSEventType.PEER_HANG_UP,
                        new RTSSession(hangUpMessage.getChannelId(), hangUpMessage.getAccount(), hangUpMessage.getPeerAccount()));
                EventDispatcher.dispatch(new RTSEventWrapper(hangUpMessage.getChannelId(), hangUpEvent));
                break;

            case 15:
                AccountMappingMessage accountMappingMessage = (AccountMappingMessage) message;
                // Only the account and the uid map are set on this session; the channel id travels
                // in the wrapper alone.
                RTSSession accountsSession = new RTSSession();
                accountsSession.setAccount(accountMappingMessage.getAccount());
                accountsSession.setAccountUids(accountMappingMessage.getAccountUids());
                AccountMappingEvent mappingEvent = new AccountMappingEvent(RTSEventType.NOTIFY_ACCOUNT_ID_MAPPING, accountsSession);
                // Routed by the channel id of the session that asked, like the other events.
                EventDispatcher.dispatch(new RTSEventWrapper(accountMappingMessage.getChannelId(), mappingEvent));
                break;

            case 13:
                // Notify messages are passed on with no session.
                handleWithSession((NotifyMessage) message, null);
                break;

            // These three command ids share one path: each is read as a ControlAckMessage and
            // passed on with no session.
            case 4:
            case 8:
            case 10:
                handleWithSession((ControlAckMessage) message, null);
                break;

            // Unknown command ids are ignored.
            default:
                // do nothing
                break;
        }
    }
}
