/*
 * Manages named RTS sessions in memory, keeping each joined session by id and forwarding sends,
 * control commands and leaves to it, or returning false when it is absent. Observers registered
 * before a join are parked per session id as weak references and replayed on join. A network
 * monitor runs while any session exists, and a regained connection triggers a delayed reconnect of
 * every session on the main thread. Sessions report their removal back through SessionListener.
 */
package com.netease.nimlib.rts;

import android.os.Handler;
import android.util.Log;
import android.util.SparseArray;

import com.netease.nimlib.NimContext;
import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.config.BuildUtils;
import com.netease.nimlib.rts.config.NetworkMonitor;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.rts.RTSCallback;
import com.netease.nimlib.sdk.rts.RTSChannelStateObserver;
import com.netease.nimlib.sdk.rts.RTSManager2;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public final class RTSManagerImpl extends RTSManager2
        implements SessionListener
{
    private final String logTag = "RTSManager2";

    private Map<String, RtsSession> sessions = new HashMap<>();
    /**
     * Bound to the main looper in the constructor, so reconnectTask always runs on the main
     * thread.
     */
    private Handler handler;
    // Observers registered before the session is joined; keys: 0 channel state, 1 control notification, 2 received data
    private Map<String, SparseArray<WeakReference<Object>>> pendingObservers = new HashMap<>();

    /**
     * The listener reads handler and reconnectTask only when a network event arrives, which
     * happens after register in joinSession, so both are set by then.
     */
    private NetworkMonitor networkMonitor = new NetworkMonitor(NimContext.getContext(), new NetworkMonitor.NetworkChangeListener() {
        @Override
        public final void onNetworkLost() {
            Logger.info(logTag, "onNetworkDisconnect");
        }

        @Override
        public final void onNetworkAvailable()
        {
            Logger.info(logTag, "onNetworkReconnect");
            // Dropping any pending run first means several availability events within 2 seconds
            // cause one reconnect, timed from the last event.
            handler.removeCallbacks(reconnectTask);
            handler.postDelayed(reconnectTask, 2000L); // 2000ms后执行再重连
        }

    });
    private Runnable reconnectTask = new Runnable() {
        @Override
        public final void run()
        {
            Log.i(logTag, "开始重连...");
            for (RtsSession session : sessions.values()) {
                session.reconnect();
            }
        }
    };

    public RTSManagerImpl()
    {
        this.handler = new Handler(NimContext.getContext().getMainLooper());
    }

    @Override
    public final void onSessionRemoved(String sessionId)
    {
        // Unregistering only at zero mirrors joinSession registering when the first session is
        // added, keeping one registration while any session exists.
        this.sessions.remove(sessionId);
        if (this.sessions.size() == 0)
            this.networkMonitor.unregister();
    }

    @Override
    public final boolean sendControlCommand(String sessionId, String msg, RTSCallback<Void> callback)
    {
        // Returns false without calling the callback when no session has this id.
        if (this.sessions.containsKey(sessionId)) {
            this.sessions.get(sessionId).sendControlCommand(msg, callback);
            return true;
        }
        return false;
    }

    @Override
    public final void createSession(String name, String extra, final RTSCallback<Void> callback)
    {
        Logger.info(logTag, "createSession, name:" + name);
        // When BuildUtils.isSdkAtLeast14 is false, the optional callback gets failure code -10 and
        // no request is made.
        if (!BuildUtils.isSdkAtLeast14()) {
            if (callback != null)
                callback.onFailed(-10);
            return;
        }
        // The service result is relayed to the optional callback, with success reported as a null
        // value.
        NIMClient.getService(RTSService.class).createSession2(name, extra).setCallback(new RequestCallback<Void>()
        {
            @Override
            public final void onSuccess(Void param)
            {
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public final void onFailed(int code)
            {
                if (callback != null)
                    callback.onFailed(code);
            }

            @Override
            public final void onException(Throwable exception)
            {
                if (callback != null)
                    callback.onException(exception);
            }
        });
    }

    @Override
    public final boolean joinSession(String sessionId, boolean recordDataTunnel, RTSCallback<RTSData> callback)
    {
        Logger.info(logTag, "joinSession, sessionId:" + sessionId);
        // Unlike createSession, a failed SDK check returns false and never calls the callback.
        if (!BuildUtils.isSdkAtLeast14()) {
            Logger.info(logTag, "start failed, because api level lower!");
            return false;
        }
        RtsSession rts = RtsSession.create(sessionId, this);
        // An existing session under the same id is replaced in the map.
        this.sessions.put(sessionId, rts);
        // Size 1 right after the put means this is the first session, so the network monitor
        // starts here.
        if (this.sessions.size() == 1)
            this.networkMonitor.register();
        SparseArray<WeakReference<Object>> parked;
        // Parked observers are removed from the pending map and registered on the new session
        // before it joins, so events from the join can reach them.
        if ((this.pendingObservers.containsKey(sessionId)) && (parked = this.pendingObservers.remove(sessionId)) != null)
            for (int i = 0; i < parked.size(); i++) {
                Object observer;
                switch (parked.keyAt(i))
                {
                    case 0:
                        // A referent already collected returns null from get and is skipped, so an
                        // observer the caller no longer holds is dropped silently.
                        observer = parked.valueAt(i).get();
                        if (observer != null)
                            rts.registerChannelStateObserver((RTSChannelStateObserver) observer, true);
                        break;
                    case 1:
                        observer = parked.valueAt(i).get();
                        if (observer != null)
                            rts.registerControlObserver((Observer) observer, true);
                        break;
                    case 2:
                        observer = parked.valueAt(i).get();
                        if (observer != null)
                            rts.registerTunDataObserver((Observer) observer, true);
                        break;
                }
            }
        // The return value does not reflect the join result, which is left to rts.joinSession and
        // the callback passed to it.
        rts.joinSession(callback, recordDataTunnel);
        return true;
    }

    @Override
    public final boolean leaveSession(String sessionId, RTSCallback<Void> callback)
    {
        RtsSession rts;
        if (((rts = this.sessions.get(sessionId)) != null) && (rts.leaveSession(callback)))
            return true;
        return false;
    }

    @Override
    public final void observeChannelState(String sessionId, RTSChannelStateObserver channelStateObserver, boolean register)
    {
        if (this.sessions.containsKey(sessionId))
            this.sessions.get(sessionId).registerChannelStateObserver(channelStateObserver, register);
        else {
            SparseArray<WeakReference<Object>> parked;
            // Without a joined session the observer is parked; the per-id slot array is created on
            // first use, even for an unregister call.
            if ((parked = this.pendingObservers.get(sessionId)) == null) {
                parked = new SparseArray<>();
                this.pendingObservers.put(sessionId, parked);
            }
            // Each slot holds one observer, so a second registration before joining replaces the
            // first, and unregistering clears the slot whichever observer is passed.
            if (register)
                parked.put(0, new WeakReference<>(channelStateObserver));
            else
                parked.remove(0);
        }
    }

    @Override
    public final void observeControlNotification(String sessionId, Observer<RTSControlEvent> controlNotifyObserver, boolean register)
    {
        if (this.sessions.containsKey(sessionId))
            this.sessions.get(sessionId).registerControlObserver(controlNotifyObserver, register);
        else {
            SparseArray<WeakReference<Object>> parked;
            if ((parked = this.pendingObservers.get(sessionId)) == null) {
                parked = new SparseArray<>();
                this.pendingObservers.put(sessionId, parked);
            }
            if (register)
                parked.put(1, new WeakReference<>(controlNotifyObserver));
            else
                parked.remove(1);
        }
    }

    @Override
    public final boolean sendData(RTSTunData data)
    {
        RtsSession rts;
        // The target session comes from the data's own session id; false means there is no such
        // session or the session refused the send.
        if (((rts = this.sessions.get(data.getSessionId())) != null) && (rts.sendTunData(data)))
            return true;
        return false;
    }

    @Override
    public final void observeReceiveData(String sessionId, Observer<RTSTunData> receivedDataObserver, boolean register)
    {
        if (this.sessions.containsKey(sessionId))
            this.sessions.get(sessionId).registerTunDataObserver(receivedDataObserver, register);
        else {
            SparseArray<WeakReference<Object>> parked;
            if ((parked = this.pendingObservers.get(sessionId)) == null) {
                parked = new SparseArray<>();
                this.pendingObservers.put(sessionId, parked);
            }
            if (register)
                parked.put(2, new WeakReference<>(receivedDataObserver));
            else
                parked.remove(2);
        }
    }

    /**
     * Holder class creates the single instance on first access to INSTANCE.
     */
    public static final class SingletonHolder {
        public static final RTSManagerImpl INSTANCE = new RTSManagerImpl();
    }
}
