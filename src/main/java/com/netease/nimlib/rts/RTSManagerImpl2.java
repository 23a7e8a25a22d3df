/*
 * Keeps every live RTS channel of the app in a map keyed by a random local session id, and routes
 * each public call to the matching RtsSession. Sessions enter through start for outgoing calls or
 * addIncomingSession for incoming ones. They leave through onSessionRemoved, which an RtsSession
 * can call because it is created with this manager as its listener. The network monitor is
 * registered when the first session is added and unregistered when the map empties. A restored
 * network schedules a reconnect of all sessions on the main-looper handler.
 */
package com.netease.nimlib.rts;

import android.os.Handler;
import android.util.Log;

import com.netease.nimlib.NimContext;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.config.BuildUtils;
import com.netease.nimlib.rts.config.NetworkMonitor;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public final class RTSManagerImpl2 extends RTSManager implements SessionListener {

    private final String tag = "RTSManager";
    /**
     * Maps local session id to session. Its size drives registering and unregistering
     * networkMonitor, so entries are added only through createSession and removed through
     * onSessionRemoved.
     */
    private Map<String, RtsSession> sessions;
    /**
     * Observers of incoming sessions, called from addIncomingSession through notifyObservers.
     */
    private List<Observer<RTSData>> incomingObservers;
    private Handler handler;
    /**
     * Channel ids that addIncomingSession has already turned into local sessions. Nothing in this
     * class removes an entry, so a repeated channel id is ignored for the life of the manager.
     */
    private Set<Long> channelIds;
    private NetworkMonitor.NetworkChangeListener networkChangeListener = new NetworkMonitor.NetworkChangeListener() {

        @Override
        public void onNetworkLost() {
            Logger.log(tag, "onNetworkDisconnect");
        }

        @Override
        public void onNetworkAvailable() {
            Logger.log(tag, "onNetworkReconnect");
            // Removing the pending task first means a burst of availability callbacks produces one
            // reconnect, run 2000 ms after the last callback.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 2000);
        }
    };
    /**
     * Built in a field initializer but registered only by createSession. Its listener touches
     * handler, which the constructor has assigned before any registration can happen.
     */
    private NetworkMonitor networkMonitor = new NetworkMonitor(NimContext.getContext(), networkChangeListener);
    private Runnable reconnectTask = new Runnable() {

        @Override
        public void run() {
            Log.i(tag, "开始重连...");
            // Runs on the main looper and asks every session currently in the map to reconnect.
            for (RtsSession session : sessions.values()) {
                session.reconnect();
            }
        }
    };

    /**
     * Holder idiom: INSTANCE is created the first time this nested class is initialised, which the
     * JVM does once.
     */
    public static final class InstanceHolder {

        public static final RTSManagerImpl2 INSTANCE = new RTSManagerImpl2();
    }

    public RTSManagerImpl2() {
        this.sessions = new HashMap<>();
        this.incomingObservers = new ArrayList<>();
        // Ties posted work such as reconnectTask to the application's main thread.
        this.handler = new Handler(NimContext.getContext().getMainLooper());
        this.channelIds = new HashSet<>();
    }

    /**
     * Adds the session and registers the network monitor only on the change from 0 to 1 entries.
     * For example, the first start registers it, and a second concurrent session leaves it as is.
     */
    private RtsSession createSession(String localSessionId) {
        RtsSession session = RtsSession.create(localSessionId, this);
        sessions.put(localSessionId, session);
        if (sessions.size() == 1) {
            networkMonitor.register();
        }
        return session;
    }

    @Override
    public void onSessionRemoved(String localSessionId) {
        // Counterpart to createSession: when the last entry leaves and the size reaches 0, the
        // monitor is unregistered.
        sessions.remove(localSessionId);
        if (sessions.size() == 0) {
            networkMonitor.unregister();
        }
    }

    /**
     * Returns the new local id at once, before the server answers; the outcome arrives through
     * callback. It returns null and creates nothing on devices below API level 14. It also returns
     * null when audio is requested while any session already holds an RTC engine.
     */
    @Override
    public String start(String account, List<RTSTunnelType> tunnelTypes, RTSOptions options,
                        RTSNotifyOption notifyOption, RTSCallback<RTSData> callback) {
        Logger.log(tag, "start");

        if (!BuildUtils.isSdkAtLeast14()) {
            Logger.log(tag, "start failed, because api level lower!");

            return null;
        }

        if (containsAudio(tunnelTypes) && hasRunningSession()) {
            Logger.log(tag, "start failed, because app has running session channel while start channel");

            return null;
        }

        // This locally generated id is the key that every other method of this class takes.
        String localSessionId = UUID.randomUUID().toString();
        RtsSession session = createSession(localSessionId);
        session.createSession(account, tunnelTypes, options, notifyOption, callback);
        return localSessionId;
    }

    @Override
    public boolean accept(String localSessionId, RTSOptions rtsOptions, RTSCallback<Boolean> callback) {
        // An id that is not in the map returns false without touching callback.
        if (sessions.containsKey(localSessionId)) {
            List<RTSTunnelType> tunnelTypes = sessions.get(localSessionId).getSessionInfo().getTunnelTypes();
            // Accepting an audio channel while a session holds an RTC engine is refused. The
            // pending session is hung up with no callback, removed from the map, and callback
            // receives -1.
            if (containsAudio(tunnelTypes) && hasRunningSession()) {
                sessions.get(localSessionId).hangUp(null);
                onSessionRemoved(localSessionId);
                Logger.log(tag, "accept failed, because app has running session channel while accept channelType =" + tunnelTypes);

                callback.onFailed(-1);
                return false;
            }

            sessions.get(localSessionId).acceptSession(rtsOptions, callback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean close(String localSessionId, RTSCallback<Void> callback) {
        if (sessions.containsKey(localSessionId)) {
            // Only asks the session to hang up; the map entry is not removed here.
            sessions.get(localSessionId).hangUp(callback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean sendControlCommand(String localSessionId, String ext, RTSCallback<Void> callback) {
        if (sessions.containsKey(localSessionId)) {
            // True means the command was handed to the session; the result comes through callback.
            sessions.get(localSessionId).sendControlCommand(ext, callback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void observeIncomingSession(Observer<RTSData> callback, boolean register) {
        // A null observer is ignored. There is no duplicate check, so registering one observer
        // twice gives two notifications, and each unregister removes one occurrence.
        if (incomingObservers == null || callback == null) {
            return;
        }

        if (register) {
            incomingObservers.add(callback);
        } else {
            incomingObservers.remove(callback);
        }
    }

    @Override
    public boolean observeChannelState(String localSessionId, RTSChannelStateObserver observer, boolean enable) {
        // This and the following observe methods register on a single session. The id must come
        // from start or an incoming session, and the call must happen before the session is
        // removed. Otherwise the method returns false and registers nothing.
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerChannelStateObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeCalleeAckNotification(String localSessionId, Observer<RTSCalleeAckEvent> observer, boolean enable) {
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerCalleeAckObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeOnlineAckNotification(String localSessionId, Observer<RTSOnlineAckEvent> observer, boolean enable) {
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerOnlineAckObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeHangUpNotification(String localSessionId, Observer<RTSCommonEvent> observer, boolean enable) {
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerHangUpObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeControlNotification(String localSessionId, Observer<RTSControlEvent> observer, boolean enable) {
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerControlObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeTimeoutNotification(String localSessionId, Observer<RTSTimeOutEvent> observer, boolean enable) {
        if (sessions.containsKey(localSessionId)) {
            sessions.get(localSessionId).registerTimeoutObserver(observer, enable);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Turns a server-side incoming channel into a local session and tells the incoming observers
     * about it.
     */
    public void addIncomingSession(RTSSession session) {
        if (session == null) {
            Logger.log(tag, "session info is null");
            return;
        }
        if (channelIds.contains(session.getChannelId())) {
            Logger.log(tag, "session " + session.getChannelId() + " is already exist");
            return;
        }
        // The channel id is recorded before anything else, so a second notification for the same
        // channel returns early above.
        channelIds.add(session.getChannelId());
        String localSessionId = UUID.randomUUID().toString();
        RtsSession local = createSession(localSessionId);
        local.handleIncomingSession(session);
        // The local id is written onto the RTSSession after the local session exists and before
        // the observers run. Observers therefore receive an object whose local id they can pass to
        // accept or close.
        session.setLocalSessionId(localSessionId);
        notifyObservers(incomingObservers, session);
    }

    @Override
    public boolean sendData(RTSTunData data) {
        // The tunnel data carries its own local session id. A false result covers both an unknown
        // id and a send that the session rejected.
        RtsSession session = sessions.get(data.getSessionId());
        if (session != null && session.sendTunData(data)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean observeReceiveData(String sessionId, Observer<RTSTunData> callback, boolean register) {
        if (sessions.containsKey(sessionId)) {
            sessions.get(sessionId).registerTunDataObserver(callback, register);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void setMute(String sessionId, boolean mute) {
        // Unknown ids are ignored silently; the same applies to setSpeaker.
        if (sessions.containsKey(sessionId)) {
            sessions.get(sessionId).muteLocalAudio(mute);
        }
    }

    @Override
    public void setSpeaker(String sessionId, boolean enabled) {
        if (sessions.containsKey(sessionId)) {
            sessions.get(sessionId).setSpeakerOn(enabled);
        }
    }

    @Override
    public boolean isMuted(String sessionId) {
        // Returns false for an unknown id, the same result as an existing session that is not
        // muted.
        return sessions.containsKey(sessionId) && sessions.get(sessionId).isLocalAudioMuted();
    }

    @Override
    public boolean isSpeakerOn(String sessionId) {
        return sessions.containsKey(sessionId) && sessions.get(sessionId).isSpeakerOn();
    }

    /**
     * A linear scan. A single session holding an RTC engine is enough to block new audio channels
     * in start and accept.
     */
    private boolean hasRunningSession() {
        for (Map.Entry<String, RtsSession> entry : sessions.entrySet()) {
            if (entry.getValue().hasRtcEngine()) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only AUDIO counts, so a request for DATA alone is never limited by running sessions, because
     * the && in start and accept short-circuits.
     */
    private static boolean containsAudio(List<RTSTunnelType> tunnelTypes) {
        return tunnelTypes.contains(RTSTunnelType.AUDIO);
    }

    /**
     * Iterates over a copy, so an observer may register or unregister during onEvent without a
     * ConcurrentModificationException. Observers added during the loop are not called for this
     * event.
     */
    private static <T> void notifyObservers(List<Observer<T>> observers, T event) {
        if (observers == null || observers.isEmpty()) {
            return;
        }

        List<Observer<T>> cloneList = new ArrayList<>(observers.size());
        cloneList.addAll(observers);
        for (Observer<T> observer : cloneList) {
            observer.onEvent(event);
        }
    }
}
