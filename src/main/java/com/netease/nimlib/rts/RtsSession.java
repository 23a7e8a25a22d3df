/*
 * Runs one real-time session: it starts, joins or accepts the session through the service, and
 * drives its audio channel (an IRtcEngine) and its data channel (an RtsEngine). A successful
 * service reply stores sessionInfo and registers the service-event and online-status observers.
 * From then on, a callee agree or a local accept starts the channels through startAllChannels.
 * Timers on a main-looper handler end calls nobody answers, resend keep-calling notices and retry
 * lookups of unknown uids. closeSession is the one teardown path: it tells the registry, removes
 * all four timer tasks, unregisters both observers, stops both engines and resets per-session
 * state. Engine callbacks are passed on to the channel-state observers, keyed by localSessionId.
 */
package com.netease.nimlib.rts;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.netease.nimlib.NimContext;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.protocol.packet.data.tunnel.TunnelConfig;
import com.netease.nimlib.rts.config.RtcConfigParser;
import com.netease.nimlib.rts.internal.RtsConfig;
import com.netease.nimlib.rts.internal.RtsEngine;
import com.netease.nimlib.rts.internal.RtsEngineImpl;
import com.netease.nimlib.rts.internal.RtsEngineListener;
import com.netease.nimlib.sdk.AbortableFuture;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.AuthServiceObserver;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.constant.RTSError;
import com.netease.nimlib.sdk.rts.constant.RTSEventType;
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
import com.netease.nimlib.storage.path.StorageManager;
import com.netease.nimlib.storage.path.StorageType;
import com.netease.nrtc.engine.rawapi.IRtcEngine;
import com.netease.nrtc.engine.rawapi.IRtcEventHandler;
import com.netease.nrtc.engine.rawapi.RtcConfig;
import com.netease.nrtc.engine.rawapi.RtcParameters;
import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

final class RtsSession {

    private final String LOG_TAG = "Session";

    /**
     * Delay between keep-calling notices. keepCallingTask schedules itself again at this interval
     * for as long as the server reply still lists accounts.
     */
    private final int keepCallingIntervalMs = 5000;

    /**
     * How long an incoming session may wait for acceptSession or hangUp before incomingTimeoutTask
     * closes it locally.
     */
    private final int incomingTimeoutMs = 40000;

    /**
     * How long an outgoing call waits for the callee's answer before outgoingTimeoutTask hangs up.
     * A callee ack of either kind cancels the wait.
     */
    private final int outgoingTimeoutMs = 40000;

    /**
     * Receives onSessionRemoved(localSessionId) on every closeSession call.
     */
    private SessionListener sessionRegistry;

    /**
     * Options from createSession or acceptSession, or built by joinSession. startRts and startRtc
     * read their record flags. When this is null, those record settings are not set at all.
     */
    private RTSOptions options;

    /**
     * Audio engine. Only startAllChannels creates it, and only when the session has an AUDIO
     * tunnel. It is null whenever audio is not running. hangUp uses the null state of both engines
     * to choose between reject and hang-up.
     */
    private IRtcEngine rtcEngine;

    /**
     * Data engine, created by startRts and stopped and released by closeRts.
     */
    private RtsEngine rtsEngine;

    /**
     * Server-side session description. A non-null value means a session is active:
     * checkSessionExists tests it, and closeSession sets it back to null.
     */
    RTSSession sessionInfo;

    /**
     * One config object reused across starts; startRtc overwrites its fields on each call.
     */
    private RtcConfig rtcConfig = new RtcConfig();

    private RtsConfig rtsParams;

    /**
     * Bound to the main looper in the constructor, so every timer task runs on the main thread.
     */
    Handler handler;

    /**
     * The create or join request in flight. It is non-null only between sending the request and
     * getting its reply. hangUp and leaveSession abort it if it is still pending.
     */
    AbortableFuture<RTSSession> pendingFuture;

    /**
     * Client-side id of this session. It is stamped on session info and incoming events, passed to
     * every channel-state observer call, and given to the registry on close.
     */
    String localSessionId;

    /**
     * Set only by handleIncomingSession. While it is true and no engine exists yet, hangUp sends a
     * reject instead of a hang-up.
     */
    private boolean isIncoming = false;

    /**
     * Set only by joinSession. Multi-user sessions must end with leaveSession; hangUp and
     * acceptSession refuse them with an exception.
     */
    private boolean isMultiUser = false;

    /**
     * Keeps the data tunnel's onChannelEstablished to at most one report. In multi-user sessions
     * it fires on the first login result of 200; in one-to-one sessions it fires on the first user
     * join whose account is known.
     */
    private boolean isChannelEstablished = false;

    // 通道初始化状态监听接口
    private List<RTSChannelStateObserver> channelStateObservers = new ArrayList<>(1);

    // 被叫方应答通知
    List<Observer<RTSCalleeAckEvent>> calleeAckObservers = new ArrayList<>();

    // 被叫方在线设备应答通知
    List<Observer<RTSOnlineAckEvent>> onlineAckObservers = new ArrayList<>();

    // 对端挂断通知
    List<Observer<RTSCommonEvent>> hangUpObservers = new ArrayList<>();

    // 控制指令通知
    List<Observer<RTSControlEvent>> controlObservers = new ArrayList<>();

    // 接收主被叫超时事件
    private List<Observer<RTSTimeOutEvent>> timeoutObservers = new ArrayList<>();

    // 接收对端发包信息
    private List<Observer<RTSTunData>> tunDataObservers = new ArrayList<>();

    /**
     * Maps account to engine uid. It is filled from session info and from account-mapping events,
     * and read both ways: by account in sendTunData, and by uid through getAccountByUid.
     * closeSession clears it.
     */
    private Map<String, Long> accountIdMap = new ConcurrentHashMap<>();

    /**
     * Uids from data-engine user joins whose account is not known yet. queryUserTask asks the
     * service about them, and mapping events remove each uid once it is resolved.
     */
    List<Long> pendingUids = new Vector<>();

    /**
     * Becomes true only in the audio engine's onCallEstablished. Until then, mute and speaker
     * requests are stored in the two pending bytes instead of going to the engine.
     */
    private boolean isEngineReady = false;

    /**
     * -1 means nothing is pending, 0 means off and 1 means on. onCallEstablished applies the value
     * and resets it to -1.
     */
    private byte pendingSpeakerState = -1;

    private byte pendingMuteState = -1;

    /**
     * Routes service events for this session by type: callee ack, another-device ack, peer
     * hang-up, control command and account mapping. It is registered when session info is set and
     * unregistered in closeSession.
     */
    Observer<RTSEventWrapper> sessionEventObserver = new Observer<RTSEventWrapper>() {
        @Override
        public void onEvent(RTSEventWrapper rtsEventWrapper) {
            // Events are matched to this session by the wrapper's channel id, so notifications for
            // any other channel are ignored here.
            long eventChannelId = rtsEventWrapper.getChannelId();
            if (sessionInfo.getChannelId() == eventChannelId) {
                RTSCommonEvent event = rtsEventWrapper.getEvent();
                // 设置会话id
                event.setLocalSessionId(localSessionId);
                RTSEventType eventType = event.getEvent();
                // The outgoing timeout is cancelled first, so a late timer cannot hang up a call
                // that has been answered. On agree, both channels start and tunReady reports
                // whether they did; on reject, the session closes.
                if (eventType == RTSEventType.CALLEE_ACK_AGREE || eventType == RTSEventType.CALLEE_ACK_REJECT) {
                    // 被叫方应答
                    RTSCalleeAckEvent calleeAckEvent = (RTSCalleeAckEvent) event;
                    // 取消呼叫超时任务
                    handler.removeCallbacks(outgoingTimeoutTask);
                    boolean agree = calleeAckEvent.getEvent() == RTSEventType.CALLEE_ACK_AGREE;
                    if (agree) {
                        boolean state = startAllChannels();
                        calleeAckEvent.setTunReady(state);
                        Logger.info(LOG_TAG, "startEngine " + calleeAckEvent.isTunReady());
                    } else {
                        closeSession();
                    }
                    // On reject, observers are called after closeSession, so they already see the
                    // session as closed.
                    notifyObservers(calleeAckObservers, calleeAckEvent);
                    Logger.info(LOG_TAG, "received callee ack " + (agree ? "agree" : "reject"));
                } else if (eventType == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE || eventType == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_REJECT) {
                    // 被叫方在其它端的应答事件
                    RTSOnlineAckEvent onlineAckEvent = (RTSOnlineAckEvent) event;
                    // Another device of the callee answered. The call is over for this device
                    // whether that answer was agree or reject, so it closes before observers are
                    // told.
                    closeSession();
                    notifyObservers(onlineAckObservers, onlineAckEvent);
                    boolean toAgree = onlineAckEvent.getEvent() == RTSEventType.CALLEE_ONLINE_CLIENT_ACK_AGREE;
                    Logger.info(LOG_TAG, "received online client " + onlineAckEvent.getClientType() + " ack " + (toAgree ? "agree" : "reject"));
                } else if (eventType == RTSEventType.PEER_HANG_UP) {
                    // The callback is null here, so if the session has already closed the notice
                    // is only logged as an error and observers are not called.
                    if (checkSessionExists(null, "current session info is null when received a hang up notify")) {
                        closeSession();
                        notifyObservers(hangUpObservers, event);
                        Logger.info(LOG_TAG, "received hang up notification");
                    }
                } else if (eventType == RTSEventType.CONTROL_NOTIFICATION) {
                    RTSControlEvent controlEvent = (RTSControlEvent) event;
                    Logger.info(LOG_TAG, "received control notification, commandInfo=" + controlEvent.getCommandInfo());
                    notifyObservers(controlObservers, controlEvent);
                } else if (eventType == RTSEventType.NOTIFY_ACCOUNT_ID_MAPPING) {
                    // Merges the resolved account-uid pairs. Their uids are then removed from
                    // pendingUids, so queryUserTask stops asking once every pending uid has an
                    // account.
                    AccountMappingEvent mappingEvent = (AccountMappingEvent) event;
                    if (mappingEvent.getAccountIdMap() != null) {
                        putAccountIds(mappingEvent.getAccountIdMap());
                        pendingUids.removeAll(mappingEvent.getAccountIdMap().values());
                    }
                }
            }
        }
    };

    /**
     * Being kicked out by the server or by another client ends the session locally; no hang-up
     * request is sent.
     */
    Observer<StatusCode> statusObserver = new Observer<StatusCode>() {
        @Override
        public void onEvent(StatusCode statusCode) {
            switch (statusCode) {
                case KICKOUT:
                case KICK_BY_OTHER_CLIENT:
                    Logger.info(LOG_TAG, "received kick out");
                    closeSession();
                    break;
            }
        }
    };

    /**
     * Posted outgoingTimeoutMs after createSession succeeds. A callee ack or closeSession removes
     * it first if either happens before it runs.
     */
    Runnable outgoingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            // pendingFuture is already null at this point and the session is outgoing, so hangUp
            // sends a hang-up for the channel id and closes the session.
            hangUp(null);
            notifyObservers(timeoutObservers, RTSTimeOutEvent.OUTGOING_TIMEOUT);
            Logger.info(LOG_TAG, "outgoing timeout");
        }
    };

    /**
     * Resends the keep-calling notice for the session's accounts. The reply's account list
     * replaces the stored one and the next run is posted 5000 ms later; an empty reply ends the
     * loop. onFailed and onException do nothing, so a failure also ends it.
     */
    Runnable keepCallingTask = new Runnable() {
        @Override
        public void run() {
            // Removes any other queued copy of this task, so at most one run stays scheduled.
            handler.removeCallbacks(this);
            if (sessionInfo != null && sessionInfo.getAccounts() != null) {
                List<String> accounts = sessionInfo.getAccounts();
                if (accounts != null && !accounts.isEmpty()) {
                    //发送心跳给ios
                    RTSService rtsService = NIMClient.getService(RTSService.class);
                    InvocationFuture<RTSAccountList> future = rtsService.sendKeepCallingNotifyToIOS(sessionInfo);
                    future.setCallback(new RequestCallback<RTSAccountList>() {
                        @Override
                        public void onSuccess(RTSAccountList rtsAccountList) {
                            // The session may close while the request is in flight; a reply
                            // arriving after that is ignored.
                            if (checkSessionExists(null, "current chat info is null when send keep calling notify has response")) {
                                if (rtsAccountList.hasAccounts()) {
                                    sessionInfo.setAccounts(rtsAccountList.getAccounts());
                                    handler.postDelayed(keepCallingTask, keepCallingIntervalMs);
                                } else {
                                    handler.removeCallbacks(keepCallingTask);
                                }
                            }
                        }

                        @Override
                        public void onFailed(int code) {
                        }

                        @Override
                        public void onException(Throwable exception) {
                        }
                    });
                }
            }
        }
    };

    /**
     * Posted by handleIncomingSession. It closes the session without telling the server, then
     * reports INCOMING_TIMEOUT. acceptSession, hangUp and closeSession remove it.
     */
    private Runnable incomingTimeoutTask = new Runnable() {
        @Override
        public void run() {
            closeSession();
            notifyObservers(timeoutObservers, RTSTimeOutEvent.INCOMING_TIMEOUT);
            Logger.info(LOG_TAG, "incoming timeout");
        }
    };

    private RtsSession(Context context, String localSessionId, SessionListener sessionRegistry) {
        // Timer tasks post to this main-looper handler, whichever thread calls into the session.
        handler = new Handler(context.getMainLooper());
        this.localSessionId = localSessionId;
        this.sessionRegistry = sessionRegistry;
    }

    /**
     * Builds the session from the global context. The session stays idle until one of
     * createSession, joinSession or handleIncomingSession runs.
     */
    static RtsSession create(String localSessionId, SessionListener sessionRegistry) {
        return new RtsSession(NimContext.getContext(), localSessionId, sessionRegistry);
    }

    /**
     * Sends a payload over the data tunnel. A null account sends with uid 0. A known account uses
     * its mapped uid; for example, an account mapped to 42 calls sendData with uid 42. An unknown
     * account, a missing data engine or a session without a DATA tunnel makes it return false.
     */
    final boolean sendTunData(RTSTunData tunData) {
        if (rtsEngine == null) {
            return false;
        }
        boolean accountValid = false;
        long uid = 0;
        if (tunData.getAccount() == null) {
            accountValid = true;
        } else {
            if (accountIdMap.containsKey(tunData.getAccount())) {
                accountValid = true;
                uid = accountIdMap.get(tunData.getAccount());
            }
        }
        if (accountValid && hasDataTunnel()) {
            return rtsEngine.sendData(tunData.getData(), tunData.getLength(), uid);
        }
        return false;
    }

    /**
     * Joins a multi-user session by localSessionId. On success the session is forced to a
     * DATA-only tunnel with no peer account, the observers are registered, and the data engine
     * starts at once, with no accept step. If that start fails, the session closes and the
     * callback gets -1.
     */
    final void joinSession(final RTSCallback<RTSData> callback, boolean recordDataTunnel) {
        Logger.info(LOG_TAG, "joinSession called");
        isIncoming = false;
        isMultiUser = true;
        // options is replaced only when recording is requested; otherwise any earlier options stay
        // in place.
        if (recordDataTunnel) {
            options = new RTSOptions().setRecordDataTun(recordDataTunnel);
        }
        pendingFuture = NIMClient.getService(RTSService.class).joinSession2(localSessionId);
        pendingFuture.setCallback(new RequestCallback<RTSSession>() {
            @Override
            public void onSuccess(RTSSession sessionInfo) {
                pendingFuture = null;
                sessionInfo.setLocalSessionId(localSessionId);
                // sendTunData and reconnect check hasDataTunnel, so a DATA-only list is what lets
                // data flow in a joined session.
                sessionInfo.setTunnelTypes(Collections.singletonList(RTSTunnelType.DATA));
                sessionInfo.setAccount(null);
                setSessionInfo(sessionInfo);
                NIMClient.getService(RTSObserver.class).observeEvent(sessionEventObserver, true);
                NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
                if (startRts()) {
                    notifySuccess(callback, sessionInfo);
                    Logger.info(LOG_TAG, "joinSession success");
                } else {
                    closeSession();
                    notifyFailed(callback, -1);
                    Logger.info(LOG_TAG, "joinSession failed");
                }
            }

            @Override
            public void onFailed(int code) {
                pendingFuture = null;
                closeSession();
                notifyFailed(callback, code);
                Logger.info(LOG_TAG, "joinSession failed " + code);
            }

            @Override
            public void onException(Throwable e) {
                pendingFuture = null;
                closeSession();
                notifyException(callback, e);
            }
        });
    }

    //one to more 必须调用此方法离开会话
    final boolean leaveSession(RTSCallback<Void> callback) {
        // Ends a multi-user session: it aborts a pending join, closes everything locally and
        // reports success. It returns false without closing when there is no session or the
        // session is one-to-one.
        Logger.info(LOG_TAG, "leaveSession");
        if (!checkSessionExists(callback, "current session info is null when invoke leaveSession")) {
            return false;
        }
        if (!isMultiUser) {
            notifyException(callback, new RuntimeException("leaveSession only work in multi user session!"));
            return false;
        }
        if (pendingFuture != null) {
            // 主动取消呼叫
            Logger.info(LOG_TAG, "hang up before call has response, now abort call and hang up automatically");
            pendingFuture.abort();
            pendingFuture = null;
        }
        closeSession();
        notifySuccess(callback, null);
        return true;
    }

    /**
     * Starts an outgoing call. On success it stores the session info, starts keep-calling if the
     * server returned accounts, registers the observers, reports success and arms the outgoing
     * timeout. Channels do not start until the callee agrees.
     */
    public void createSession(final String account, final List<RTSTunnelType> tunnelTypes, RTSOptions options, final RTSNotifyOption notifyOption, final RTSCallback<RTSData> callback) {
        isIncoming = false;
        this.options = options;
        pendingFuture = NIMClient.getService(RTSService.class).createSession1(tunnelTypes, account, notifyOption);
        pendingFuture.setCallback(new RequestCallback<RTSSession>() {
            @Override
            public void onSuccess(RTSSession sessionInfo) {
                pendingFuture = null;
                sessionInfo.setLocalSessionId(localSessionId);
                sessionInfo.setTunnelTypes(tunnelTypes);
                sessionInfo.setAccount(account);
                setSessionInfo(sessionInfo);
                // Keep-calling runs only when the server returned at least one account.
                if (RtsSession.this.sessionInfo.getAccounts() != null && RtsSession.this.sessionInfo.getAccounts().size() > 0) {
                    handler.postDelayed(keepCallingTask, keepCallingIntervalMs);
                }
                NIMClient.getService(RTSObserver.class).observeEvent(sessionEventObserver, true);
                NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
                notifySuccess(callback, sessionInfo);
                // The timeout is armed after the callback runs, so a hangUp made inside the
                // callback closes the session before the timer exists.
                handler.postDelayed(outgoingTimeoutTask, outgoingTimeoutMs);
                Logger.info(LOG_TAG, "start success");
            }

            @Override
            public void onFailed(int code) {
                pendingFuture = null;
                closeSession();
                notifyFailed(callback, code);
                Logger.info(LOG_TAG, "start failed " + code);
            }

            @Override
            public void onException(Throwable e) {
                pendingFuture = null;
                closeSession();
                notifyException(callback, e);
            }
        });
    }

    /**
     * Accepts an incoming one-to-one session. The incoming timeout is removed before any check, so
     * it cannot close the session while the accept request is pending. After the server confirms,
     * both channels start and the callback receives whether they started. A failed request closes
     * the session.
     */
    public void acceptSession(RTSOptions options, final RTSCallback<Boolean> callback) {
        this.options = options;
        handler.removeCallbacks(incomingTimeoutTask);
        if (!checkSessionExists(callback, "current session info is null when invoke accept")) {
            return;
        }
        if (isMultiUser) {
            notifyException(callback, new RuntimeException("accept don't work in multi user session!"));
            return;
        }
        NIMClient.getService(RTSService.class).acceptSession1(sessionInfo).setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // The session may have been closed, for example by a peer hang-up, before the
                // accept reply arrived.
                if (checkSessionExists(callback, "current session info is null when accept request has response")) {
                    boolean startSuc = startAllChannels();
                    Logger.info(LOG_TAG, "startAllChannel " + startSuc);
                    notifySuccess(callback, startSuc);
                    Logger.info(LOG_TAG, "accept success");
                }
            }

            @Override
            public void onFailed(int code) {
                closeSession();
                notifyFailed(callback, code);
                Logger.info(LOG_TAG, "accept failed " + code);
            }

            @Override
            public void onException(Throwable exception) {
                closeSession();
                notifyException(callback, exception);
            }
        });
    }

    //one to one session使用
    final void hangUp(RTSCallback<Void> callback) {
        // Before the server answers a start there is no session info yet, only the pending request.
        if (pendingFuture != null) {
            // 主动取消呼叫
            Logger.info(LOG_TAG, "hang up before session has response, now abort session and hang up automatically");
            // Only the pending request is aborted. No hang-up goes out, because no channel id
            // exists yet.
            pendingFuture.abort();
            pendingFuture = null;
            return;
        }
        if (!checkSessionExists(callback, "current session info is null when invoke hang up")) {
            return;
        }
        if (isMultiUser) {
            notifyException(callback, new RuntimeException("hangUp don't work in multi user session!"));
            return;
        }

        // An incoming session with no engine has not been accepted, so it is rejected and its
        // timeout is dropped. An outgoing or accepted session is hung up by channel id instead.
        boolean engineStarted = rtsEngine != null || rtcEngine != null;
        if (isIncoming && !engineStarted) {
            handler.removeCallbacks(incomingTimeoutTask);
            NIMClient.getService(RTSService.class).rejectSession1(sessionInfo).setCallback(new ActionCallback(callback, "reject"));
        } else {
            NIMClient.getService(RTSService.class).hangUpSession1(sessionInfo.getChannelId()).setCallback(new ActionCallback(callback, "hang up"));
        }
        // Closes locally right away. The server's reply reaches the callback later through
        // ActionCallback.
        closeSession();
    }

    final void sendControlCommand(String command, RTSCallback<Void> callback) {
        if (!checkSessionExists(callback, "current session info is null when invoke send control command")) {
            return;
        }
        // The command goes to the server for the current channel id; the result reaches the
        // callback through ActionCallback.
        InvocationFuture<Void> future = NIMClient.getService(RTSService.class).sendControlCommand(sessionInfo.getChannelId(), (byte) 0, command);
        future.setCallback(new ActionCallback(callback, "send control command"));
    }

    /**
     * Reconnects only the data engine, and only when a session with a DATA tunnel is running; the
     * audio engine is left as it is.
     */
    final void reconnect() {
        if (sessionInfo == null) {
            return;
        }
        Logger.info(LOG_TAG, "reconnect...");
        if (hasDataTunnel() && rtsEngine != null) {
            rtsEngine.reconnect();
            Logger.info(LOG_TAG, "rtsEngine reconnect");
        }
        // rtc暂时不需要reconnect
    }

    /**
     * Starts audio first if the session has an AUDIO tunnel, replacing any earlier audio engine
     * with a new one, then starts data if it has a DATA tunnel. It returns true only if every
     * channel present started. Any exception, including the one thrown when sessionInfo is null,
     * makes it return false. A session with neither tunnel returns true.
     */
    final boolean startAllChannels() {
        boolean ret = true;
        try {
            if (sessionInfo.getTunnelTypes().contains(RTSTunnelType.AUDIO)) {
                closeRtc();
                rtcEngine = IRtcEngine.create(NimContext.getContext(), NimContext.getAppKey(), rtcEventHandler, StorageManager.getInstance().getDirectory(StorageType.DEFAULT));
                if (!startRtc()) {
                    Logger.info(LOG_TAG, "start rtc failed");
                    ret = false;
                } else {
                    Logger.info(LOG_TAG, "start rtc success");
                }
            }
            if (hasDataTunnel()) {
                if (!startRts()) {
                    ret = false;
                    Logger.info(LOG_TAG, "start rts failed");
                } else {
                    Logger.info(LOG_TAG, "start rtc success");
                }
            }
        } catch (Exception e) {
            Logger.info(LOG_TAG, "start all channel exception:" + e.getMessage());
            ret = false;
        }
        Logger.info(LOG_TAG, "start all channel" + ret);
        return ret;
    }

    /**
     * Stops audio, then data; each close does nothing if its engine is already null.
     */
    private void closeAllChannels() {
        closeRtc();
        closeRts();
        Logger.info(LOG_TAG, "closeAllChannel completed");
    }

    /**
     * Records an incoming invitation and marks it incoming, registers the observers and arms the
     * 40000 ms timeout. The caller must then use acceptSession or hangUp.
     */
    final void handleIncomingSession(RTSSession sessionInfo) {
        setSessionInfo(sessionInfo);
        isIncoming = true;
        NIMClient.getService(RTSObserver.class).observeEvent(sessionEventObserver, true);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, true);
        handler.postDelayed(incomingTimeoutTask, incomingTimeoutMs);
        Logger.info(LOG_TAG, "received incoming session, session info = " + sessionInfo.toString());
    }

    /**
     * Can run more than once. The registry call, timer removal, unregistering and engine shutdown
     * run every time; the state reset runs only while sessionInfo is still set. The timers are
     * removed before the engines stop, so no task can start work on a half-closed session.
     */
    final void closeSession() {
        sessionRegistry.onSessionRemoved(localSessionId);
        handler.removeCallbacks(queryUserTask);
        handler.removeCallbacks(incomingTimeoutTask);
        handler.removeCallbacks(outgoingTimeoutTask);
        handler.removeCallbacks(keepCallingTask);
        NIMClient.getService(RTSObserver.class).observeEvent(sessionEventObserver, false);
        NIMClient.getService(AuthServiceObserver.class).observeOnlineStatus(statusObserver, false);
        closeAllChannels();
        if (sessionInfo != null) {
            accountIdMap.clear();
            sessionInfo = null;
            isIncoming = false;
            isEngineReady = false;
            pendingMuteState = -1;
            pendingSpeakerState = -1;
        }
        Logger.info(LOG_TAG, "close session");
    }

    /**
     * Requires sessionInfo to be non-null, because it reads the tunnel list directly.
     */
    private boolean hasDataTunnel() {
        return sessionInfo.getTunnelTypes().contains(RTSTunnelType.DATA);
    }

    /**
     * Builds the data engine config from the session's DATA tunnel config and starts the engine,
     * returning the engine's start result. The encrypt token is the decimal text of the channel
     * id; channel 12345 gives the bytes of "12345". The engine is created before the checks, so an
     * early false still leaves rtsEngine set for closeRts to release.
     */
    final boolean startRts() {
        Logger.info(LOG_TAG, "startRTS");
        rtsEngine = new RtsEngineImpl(NimContext.getContext(), rtsEngineListener, StorageManager.getInstance().getDirectory(StorageType.DEFAULT));
        // Reads the field once, so the checks and the later reads all use the same object.
        RTSSession curSessionInfo = sessionInfo;
        if (curSessionInfo == null) {
            return false;
        }
        TunnelConfig rtsTunConfig = curSessionInfo.getTunnelConfig(RTSTunnelType.DATA);
        if (rtsTunConfig == null) {
            return false;
        }
        rtsParams = new RtsConfig();
        rtsParams.sessionId = Long.toString(curSessionInfo.getPeerId());
        rtsParams.proxyAddrs = rtsTunConfig.getProxyAddrs();
        rtsParams.turnAddrs = rtsTunConfig.getTurnAddrs();
        rtsParams.channelId = curSessionInfo.getChannelId();
        rtsParams.encryptToken = Long.toString(curSessionInfo.getChannelId()).getBytes();
        rtsParams.encryptType = 0;
        if (options != null) {
            rtsParams.supportRecord = options.isRecordDataTun();
        }
        long startTime = System.currentTimeMillis();
        boolean startRtsResult = rtsEngine.start(rtsParams);
        long endTime = System.currentTimeMillis();
        Logger.info(LOG_TAG, "startRtsEngine " + startRtsResult + ", using time =" + (endTime - startTime));
        return startRtsResult;
    }

    /**
     * Stops, then releases, then clears the field, so later null checks treat data as not running.
     */
    private void closeRts() {
        if (rtsEngine != null) {
            rtsEngine.stop();
            rtsEngine.release();
            rtsEngine = null;
            Logger.info(LOG_TAG, "closeRTS completed");
        }
    }

    /**
     * Fills rtcConfig from the session's AUDIO tunnel config and from the parsed session name,
     * then joins the channel. A return value of 0 from joinChannel counts as success; an
     * IllegalArgumentException counts as failure. rtcEngine must already exist; startAllChannels
     * creates it just before this call.
     */
    private boolean startRtc() {
        RTSSession curSessionInfo = sessionInfo;
        if (curSessionInfo == null) {
            return false;
        }
        TunnelConfig rtcTunParam = curSessionInfo.getTunnelConfig(RTSTunnelType.AUDIO);
        if (rtcTunParam == null) {
            return false;
        }
        RtcConfigParser callParams = new RtcConfigParser();
        callParams.parse(curSessionInfo.getSessionName());

        rtcConfig.audioOptionalParam = callParams.getAudioParam();
        rtcConfig.netOptionalParam = callParams.getNetParam();
        // Same token rule as the data channel: channel 12345 gives the bytes of "12345".
        rtcConfig.encryptToken = Long.toString(curSessionInfo.getChannelId()).getBytes();
        rtcConfig.channel = curSessionInfo.getChannelId();
        rtcConfig.encrypt_type = 0;
        rtcConfig.userType = 2;
        rtcConfig.peerUserType = 2;
        rtcConfig.userId = curSessionInfo.getPeerId();
        rtcConfig.turn = rtcTunParam.getTurnServer();
        rtcConfig.proxy = rtcTunParam.getProxyAddrs();

        RtcParameters rtcParameters = new RtcParameters();
        rtcParameters.setBoolean("key_session_multi_mode", false);
        rtcParameters.setInteger("key_session_multi_mode_user_role", 0);
        rtcParameters.setBoolean("key_audio_call_proximity", false);
        if (options != null) {
            // Server-side audio recording is on only when the options ask for it and the parsed
            // session name allows it.
            rtcParameters.setBoolean("key_server_audio_record", options.isRecordAudioTun() && callParams.isRecordEnabled());
        }

        boolean result = false;
        try {
            rtcEngine.setParameters(rtcParameters);
            int ret = rtcEngine.joinChannel(rtcConfig);
            result = ret == 0;
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        Logger.info(LOG_TAG, "startRtcEngine " + result);
        return result;
    }

    /**
     * Leaves the channel before disposing the engine, then clears the field so hasRtcEngine and
     * hangUp see no engine.
     */
    private void closeRtc() {
        if (rtcEngine != null) {
            rtcEngine.leaveChannel();
            rtcEngine.dispose();
            rtcEngine = null;
            Logger.info(LOG_TAG, "closeRTC completed");
        }
    }

    /**
     * Before the audio call is established, the wish is only stored. For example, mute(true) at
     * that point sets pendingMuteState to 1, and onCallEstablished later calls
     * muteLocalAudioStream(true).
     */
    final void muteLocalAudio(boolean mute) {
        if (!isEngineReady) {
            pendingMuteState = (byte) (mute ? 1 : 0);
            return;
        }
        if (rtcEngine != null && sessionInfo != null) {
            rtcEngine.muteLocalAudioStream(mute);
        }
    }

    /**
     * Reads the engine directly. A mute that is still pending is not reflected, and the result is
     * false with no engine or no session.
     */
    public boolean isLocalAudioMuted() {
        boolean ret = false;
        if (rtcEngine != null && sessionInfo != null) {
            ret = rtcEngine.localAudioStreamMuted();
        }
        return ret;
    }

    /**
     * Returns false while no audio engine exists, even if a speaker-on request is pending.
     */
    public boolean isSpeakerOn() {
        if (rtcEngine == null) {
            return false;
        }
        return rtcEngine.isSpeakerOn();
    }

    /**
     * Works like muteLocalAudio: it is stored as 1 or 0 until onCallEstablished applies it.
     */
    final void setSpeakerOn(boolean on) {
        Logger.info(LOG_TAG, "set speaker ->" + on);
        if (!isEngineReady) {
            Logger.info(LOG_TAG, "save speaker status");
            pendingSpeakerState = (byte) (on ? 1 : 0);
            return;
        }
        if (rtcEngine != null) {
            rtcEngine.setSpeakerOn(on);
        }
    }

    /**
     * The list allows duplicates, so an observer registered twice receives every callback twice. A
     * null observer is ignored.
     */
    final void registerChannelStateObserver(RTSChannelStateObserver observer, boolean register) {
        if (observer == null) {
            return;
        }
        Logger.info(LOG_TAG, "register rts channel observer :" + register);
        if (register) {
            channelStateObservers.add(observer);
        } else {
            channelStateObservers.remove(observer);
        }
    }

    /**
     * Each register method below passes one typed list to updateObservers; register true adds the
     * observer and false removes it.
     */
    final void registerCalleeAckObserver(Observer<RTSCalleeAckEvent> observer, boolean register) {
        Logger.info(LOG_TAG, "register callee ack notification observer :" + register);
        updateObservers(calleeAckObservers, observer, register);
    }

    final void registerOnlineAckObserver(Observer<RTSOnlineAckEvent> observer, boolean register) {
        Logger.info(LOG_TAG, "register online ack notification observer :" + register);
        updateObservers(onlineAckObservers, observer, register);
    }

    final void registerHangUpObserver(Observer<RTSCommonEvent> observer, boolean register) {
        Logger.info(LOG_TAG, "register hangup notification observer :" + register);
        updateObservers(hangUpObservers, observer, register);
    }

    final void registerControlObserver(Observer<RTSControlEvent> observer, boolean register) {
        Logger.info(LOG_TAG, "register control observer :" + register);
        updateObservers(controlObservers, observer, register);
    }

    final void registerTimeoutObserver(Observer<RTSTimeOutEvent> observer, boolean register) {
        Logger.info(LOG_TAG, "register timeout observer :" + register);
        updateObservers(timeoutObservers, observer, register);
    }

    final void registerTunDataObserver(Observer<RTSTunData> observer, boolean register) {
        Logger.info(LOG_TAG, "register receive data observer :" + register);
        updateObservers(tunDataObservers, observer, register);
    }

    /**
     * The uid map from rtsSession must be non-null, because putAll rejects null. Existing accounts
     * get the new uids.
     */
    private void setSessionInfo(RTSSession rtsSession) {
        sessionInfo = rtsSession;
        putAccountIds(rtsSession.getAccountUids());
    }

    /**
     * When there is no session, it reports -1 to the callback if one was given and logs the reason
     * as an error.
     */
    private <T> boolean checkSessionExists(RTSCallback<T> callback, String reason) {
        boolean exists = sessionInfo != null;
        if (!exists) {
            notifyFailed(callback, -1);
            Logger.error(LOG_TAG, reason);
        }
        return exists;
    }

    final boolean hasRtcEngine() {
        return rtcEngine != null;
    }

    final RTSSession getSessionInfo() {
        return sessionInfo;
    }

    private void putAccountIds(Map<String, Long> accountIdMap) {
        this.accountIdMap.putAll(accountIdMap);
    }

    /**
     * Reverse lookup by linear scan. It returns the first account whose uid matches, or null if
     * the uid is unknown.
     */
    private String getAccountByUid(long uid) {
        for (Map.Entry<String, Long> entry : accountIdMap.entrySet()) {
            if (entry.getValue() == uid) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * These helpers let callers pass a null callback; the call is then skipped.
     */
    private static <T> void notifySuccess(RTSCallback<T> callback, T arg) {
        if (callback != null) {
            callback.onSuccess(arg);
        }
    }

    private static <T> void notifyFailed(RTSCallback<T> callback, int errorCode) {
        if (callback != null) {
            callback.onFailed(errorCode);
        }
    }

    private static <T> void notifyException(RTSCallback<T> callback, Throwable e) {
        if (callback != null) {
            callback.onException(e);
        }
    }

    private static <T> void updateObservers(List<Observer<T>> observers, Observer<T> observer, boolean register) {
        if (observers == null || observer == null) {
            return;
        }
        if (register) {
            observers.add(observer);
        } else {
            observers.remove(observer);
        }
    }

    /**
     * Calls a snapshot of the list, so an observer may register or unregister during its own
     * callback without disturbing the loop.
     */
    private static <T> void notifyObservers(List<Observer<T>> observers, T arg) {
        if (observers == null || observers.isEmpty()) {
            return;
        }
        List<Observer<T>> copyObservers = new ArrayList<>(observers.size());
        copyObservers.addAll(observers);
        for (Observer<T> observer : copyObservers) {
            observer.onEvent(arg);
        }
    }

    /**
     * Maps data engine events to channel-state observers for the DATA tunnel. A failed login stops
     * the data engine, and in one-to-one sessions a leaving user stops all channels.
     */
    private RtsEngineListener rtsEngineListener = new RtsEngineListener() {
        @Override
        public void onLogin(int result, String message) {
            Logger.info(LOG_TAG, "rts onAuthResult, code=" + result);
            // For example, a multi-user login with result 200 and no earlier establishment sends
            // onChannelEstablished. A result of 404 sends only onConnectResult and then closes the
            // data engine.
            boolean established = isMultiUser && !isChannelEstablished && 200 == result;
            if (established) {
                isChannelEstablished = true;
            }
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onConnectResult(localSessionId, RTSTunnelType.DATA, sessionInfo == null ? 0L : sessionInfo.getChannelId(), result, message);
                if (established) {
                    observer.onChannelEstablished(localSessionId, RTSTunnelType.DATA);
                }
            }
            if (result != 200) {
                closeRts();
            }
        }

        @Override
        public void onConnected() {
            Logger.info(LOG_TAG, "rts onConnected success");
        }

        @Override
        public void onDisconnected() {
            Logger.error(LOG_TAG, "rts onDisconnectServer");
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onDisconnectServer(localSessionId, RTSTunnelType.DATA);
            }
        }

        @Override
        public void onError(int code) {
            Logger.error(LOG_TAG, "rts onConnectError, code=" + code);
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onConnectResult(localSessionId, RTSTunnelType.DATA, (sessionInfo == null ? 0L : sessionInfo.getChannelId()), code, null);
            }
        }

        // Data from a uid with no known account is dropped, as is data when no one observes it.
        @Override
        public void onData(byte[] data, int length, long uid) {
            String account = getAccountByUid(uid);
            if (tunDataObservers.size() > 0 && !TextUtils.isEmpty(account)) {
                RTSTunData tunData = new RTSTunData(localSessionId, account, data, length);
                notifyObservers(tunDataObservers, tunData);
            }
        }

        // An unknown uid is queued, and the lookup timer restarts 500 ms out. Several joins within
        // that window therefore lead to a single query. A known account is reported at once.
        @Override
        public void onUserJoin(long uid) {
            Logger.info(LOG_TAG, "rts onUserJoin, id=" + uid);
            String account = getAccountByUid(uid);
            if (TextUtils.isEmpty(account)) {
                // 账号未知，稍后查询
                pendingUids.add(uid);
                handler.removeCallbacks(queryUserTask);
                handler.postDelayed(queryUserTask, 500);
            } else {
                // In one-to-one sessions, the peer's first known join is what establishes the data
                // channel.
                boolean established = !isMultiUser && !isChannelEstablished;
                if (established) {
                    isChannelEstablished = true;
                }
                for (RTSChannelStateObserver observer : channelStateObservers) {
                    if (established) {
                        observer.onChannelEstablished(localSessionId, RTSTunnelType.DATA);
                    }
                    observer.onUserJoin(localSessionId, RTSTunnelType.DATA, account);
                }
            }
        }

        @Override
        public void onUserLeave(long uid, int event) {
            Logger.info(LOG_TAG, "rts onUserLeave, account=" + uid + ", event=" + event);
            String account = getAccountByUid(uid);
            if (!TextUtils.isEmpty(account)) {
                for (RTSChannelStateObserver observer : channelStateObservers) {
                    observer.onUserLeave(localSessionId, RTSTunnelType.DATA, account, event);
                }
            }
            // In one-to-one sessions, any user leaving stops both engines. Session info and
            // observers remain until closeSession.
            if (!isMultiUser) {
                closeAllChannels();
            }
        }
    };

    /**
     * Maps audio engine events to channel-state observers for the AUDIO tunnel. Any result other
     * than 200 on joining closes the audio engine, and onCallEstablished applies the stored mute
     * and speaker states.
     */
    private IRtcEventHandler rtcEventHandler = new IRtcEventHandler() {
        @Override
        public void onJoinedChannel(int result, String sid, String file) {
            Logger.info(LOG_TAG, "rtc onConnectedServer, code=" + result);
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onConnectResult(localSessionId, RTSTunnelType.AUDIO, sessionInfo == null ? 0L : sessionInfo.getChannelId(), result, sid);
            }
            if (result != 200) {
                closeRtc();
            }
        }

        @Override
        public void onLeaveChannel(SessionStats sessionStats) {
            Logger.error(LOG_TAG, "rtc onDisconnectServer");
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onDisconnectServer(localSessionId, RTSTunnelType.AUDIO);
            }
        }

        @Override
        public void onProtocolIncompatible(int code) {
            Logger.error(LOG_TAG, "rtc onProtocolIncompatible " + code);
            // 0 reports PROTOCOL_SELF_LOWER; any other code reports PROTOCOL_PEER_LOWER.
            if (code == 0) {
                for (RTSChannelStateObserver observer : channelStateObservers) {
                    observer.onError(localSessionId, RTSTunnelType.AUDIO, RTSError.PROTOCOL_SELF_LOWER);
                }
            } else {
                for (RTSChannelStateObserver observer : channelStateObservers) {
                    observer.onError(localSessionId, RTSTunnelType.AUDIO, RTSError.PROTOCOL_PEER_LOWER);
                }
            }
        }

        @Override
        public void onDisconnectServer() {
            Logger.error(LOG_TAG, "rtc onDisconnectServer");
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onDisconnectServer(localSessionId, RTSTunnelType.AUDIO);
            }
        }

        @Override
        public void onNetworkQuality(long uid, int quality, NetStats netStats) {
            Logger.info(LOG_TAG, "rtc onNetworkStatusChange " + quality);
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onNetworkStatusChange(localSessionId, RTSTunnelType.AUDIO, quality);
            }
        }

        @Override
        public void onCallEstablished() {
            Logger.info(LOG_TAG, "rtc onCallEstablished");
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onChannelEstablished(localSessionId, RTSTunnelType.AUDIO);
            }
            // 应用引擎就绪前保存的静音和扬声器状态
            if (pendingMuteState != -1) {
                rtcEngine.muteLocalAudioStream(pendingMuteState == 1);
                pendingMuteState = -1;
            }
            if (pendingSpeakerState != -1) {
                rtcEngine.setSpeakerOn(pendingSpeakerState == 1);
                pendingSpeakerState = -1;
            }
            isEngineReady = true;
        }

        @Override
        public void onUserJoined(long uid) {
            Logger.info(LOG_TAG, "rtc onUserJoin, id=" + uid);
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onChannelEstablished(localSessionId, RTSTunnelType.AUDIO);
                observer.onUserJoin(localSessionId, RTSTunnelType.AUDIO, getAccountByUid(uid));
            }
        }

        @Override
        public void onUserLeave(long uid, RtcStats rtcStats, int event) {
            Logger.info(LOG_TAG, "rtc onUserLeave, account=" + uid + ", event=" + event);
            for (RTSChannelStateObserver observer : channelStateObservers) {
                observer.onUserLeave(localSessionId, RTSTunnelType.AUDIO, getAccountByUid(uid), event);
            }
            // Same rule as the data side: in a one-to-one session, a leaving user stops both
            // channels.
            if (!isMultiUser) {
                closeAllChannels();
            }
        }

        @Override
        public void onDeviceEvent(int code, String param) {
            Logger.info(LOG_TAG, "rtc onDeviceEvent－>" + code);
            // Only device event codes 3002 and 3003 are forwarded, as AUDIO_RECORD_ERROR; every
            // other code is just logged.
            if (code == 3002 || code == 3003) {
                for (RTSChannelStateObserver observer : channelStateObservers) {
                    observer.onError(localSessionId, RTSTunnelType.AUDIO, RTSError.AUDIO_RECORD_ERROR);
                }
            }
        }

        // The callbacks from here on are implemented because the interface requires them; this
        // session does nothing with them.
        @Override
        public void onVideoFpsReported(long uid, int fps) {
        }

        @Override
        public void onAudioRecordingCompletion(String filePath) {
        }

        @Override
        public void onAVRecordingCompletion(long uid, String filePath) {
        }

        @Override
        public void onLowStorageSpaceWarning(long availableSpace) {
        }

        @Override
        public void onFirstVideoFrameRendered(long uid) {
        }

        @Override
        public void onFirstVideoFrameAvailable(long uid) {
        }

        @Override
        public void onUserEnableVideo(long uid, boolean enabled) {
        }

        @Override
        public void onVideoFrameResolutionChanged(long uid, int width, int height, int rotate) {
        }

        @Override
        public void onVideoCapturerStarted(boolean success) {
        }

        @Override
        public void onVideoCapturerStopped() {
        }

        @Override
        public void onUserMuteAudio(long uid, boolean muted) {
        }

        @Override
        public void onUserMuteVideo(long uid, boolean muted) {
        }

        @Override
        public boolean onAudioFrameFilter(AudioFrame audioFrame) {
            return true;
        }

        @Override
        public boolean onVideoFrameFilter(VideoFrame videoFrame, boolean maybeDualStream) {
            return true;
        }

        @Override
        public void onAudioDeviceChanged(int deviceType, Set device) {
        }

        @Override
        public void onReportSpeaker(int speakerNumber, long[] uids, int[] volumes, int mixedVolume) {
        }

        @Override
        public void onLiveEvent(int event) {
        }

        @Override
        public void onAudioMixingEvent(int event) {
        }

        @Override
        public void onConnectionTypeChanged(int newConnType) {
        }

        @Override
        public void onTakeSnapshotResult(long taskId, boolean success, String filePath) {
        }

        @Override
        public void onSessionStats(SessionStats sessionStats) {
        }
    };

    /**
     * Connects a service reply to an RTSCallback. It forwards success, failure or exception, then
     * logs with the action label; an empty label skips the log.
     */
    private final class ActionCallback implements RequestCallback<Void> {

        private String action;

        private RTSCallback<Void> callback;

        ActionCallback(RTSCallback<Void> callback, String action) {
            this.callback = callback;
            this.action = action;
        }

        @Override
        public void onSuccess(Void param) {
            notifySuccess(callback, null);
            if (!TextUtils.isEmpty(action)) {
                Logger.info(LOG_TAG, action + " success");
            }
        }

        @Override
        public void onFailed(int code) {
            notifyFailed(callback, code);
            if (!TextUtils.isEmpty(action)) {
                Logger.error(LOG_TAG, action + " failed, code=" + code);
            }
        }

        @Override
        public void onException(Throwable exception) {
            notifyException(callback, exception);
            if (!TextUtils.isEmpty(action)) {
                Logger.info(LOG_TAG, action + " throws exception, e=" + exception.getMessage());
            }
        }
    }

    /**
     * Every 1000 ms, asks the service for the accounts of the uids in pendingUids. It stops once
     * the list is empty or the session is closed, and closeSession also removes it. The live list
     * is passed each time, so uids resolved in between are not asked for again.
     */
    private Runnable queryUserTask = new Runnable() {
        @Override
        public void run() {
            if (pendingUids.size() == 0 || sessionInfo == null) {
                return;
            }
            RTSService rtsService = NIMClient.getService(RTSService.class);
            rtsService.queryUserAccounts(sessionInfo.getLocalSessionId(), pendingUids);
            handler.postDelayed(this, 1000);
        }
    };
}
