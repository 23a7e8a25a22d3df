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
import java.util.Iterator;
import java.util.Map;

/**
 * Tracks joined sessions by session id in plain HashMaps without locking. reconnectTask reads
 * sessions on the main looper.
 */
public final class RTSManagerImpl extends RTSManager2
        implements SessionListener
{
    private final String logTag = "RTSManager2";

    /**
     * Non-empty exactly while networkMonitor is registered. The monitor is registered when the
     * first session is put and unregistered when the last is removed.
     */
    private Map<String, RtsSession> sessions = new HashMap();
    private Handler handler;
    // Observers registered before the session is joined; keys: 0 channel state, 1 control notification, 2 received data
    private Map<String, SparseArray<WeakReference<Object>>> pendingObservers = new HashMap();

    private NetworkMonitor networkMonitor = new NetworkMonitor(NimContext.getContext(), new NetworkMonitor.NetworkChangeListener() {
        @Override
        public final void onNetworkLost() {
            Logger.info("RTSManager2", "onNetworkDisconnect");
        }

        @Override
        public final void onNetworkAvailable()
        {
            Logger.info("RTSManager2", "onNetworkReconnect");
            // Removing the task before posting restarts the delay. A burst of network changes
            // gives one reconnect, 2000 ms after the last change.
            RTSManagerImpl.this.handler.removeCallbacks(RTSManagerImpl.this.reconnectTask);
            RTSManagerImpl.this.handler.postDelayed(RTSManagerImpl.this.reconnectTask, 2000L); // 2000ms后执行再重连
        }

    });
    private Runnable reconnectTask = new Runnable() {
        @Override
        public final void run()
        {
            Log.i("RTSManager2", "开始重连...");
            // Every tracked session reconnects, not only the one affected.
            Iterator localIterator = RTSManagerImpl.this.sessions.values().iterator();
            while (localIterator.hasNext()) {
                RtsSession localRtsSession = (RtsSession)localIterator.next();
                localRtsSession.reconnect();
            }
        }
    };

    public RTSManagerImpl()
    {
        // Built on the main looper, so reconnectTask runs on the main thread.
        this.handler = new Handler(NimContext.getContext().getMainLooper());
    }

    /**
     * Removing an unknown id still runs the size check. The monitor is unregistered only when the
     * map becomes empty.
     */
    @Override
    public final void onSessionRemoved(String sessionId)
    {
        this.sessions.remove(sessionId);
        if (this.sessions.size() == 0)
            this.networkMonitor.unregister();
    }

    @Override
    public final boolean sendControlCommand(String sessionId, String msg, RTSCallback<Void> callback)
    {
        // Returns false for an unknown session without invoking the callback.
        if (this.sessions.containsKey(sessionId)) {
            ((RtsSession)this.sessions.get(sessionId)).sendControlCommand2(msg, callback);
            return true;
        }
        return false;
    }

    @Override
    public final void createSession(String name, String extra, final RTSCallback<Void> callback)
    {
        Logger.info("RTSManager2", "createSession, name:" + name);
        // Below the supported API level, no request is sent and the callback gets -10.
        if (!BuildUtils.isSdkAtLeast14()) {
            if (callback != null)
                callback.onFailed(-10);
            return;
        }
        ((RTSService)NIMClient.getService(RTSService.class)).createSession2(name, extra).setCallback(new RequestCallback<Void>()
        {
            @Override
            public final void onSuccess(Void param)
            {
                if (callback != null)
                    callback.onSuccess(null);
            }

            @Override
            public final void onFailed(int paramInt)
            {
                if (callback != null)
                    callback.onFailed(paramInt);
            }

            @Override
            public final void onException(Throwable paramThrowable)
            {
                if (callback != null)
                    callback.onException(paramThrowable);
            }
        });
    }

    @Override
    public final boolean joinSession(String sessionId, boolean multiUser, RTSCallback<RTSData> callback)
    {
        Logger.info("RTSManager2", "joinSession, sessionId:" + sessionId);
        if (!BuildUtils.isSdkAtLeast14()) {
            Logger.info("RTSManager2", "start failed, because api level lower!");
            return false;
        }
        // Joining an id already in the map replaces its entry. The size stays the same then, so
        // the monitor is registered only on the change from zero sessions to one.
        RtsSession rts = RtsSession.create(sessionId, this);
        this.sessions.put(sessionId, rts);
        if (this.sessions.size() == 1)
            this.networkMonitor.register();
        SparseArray localSparseArray;
        // Observers registered before the join are moved onto the new channel. The pending entry
        // is removed so they are applied only once. Observers whose references were already
        // cleared are skipped.
        if ((this.pendingObservers.containsKey(sessionId)) && (localSparseArray = (SparseArray)this.pendingObservers.remove(sessionId)) != null)
            for (int i = 0; i < localSparseArray.size(); i++) {
                Object localObject1;
                switch (localSparseArray.keyAt(i))
                {
                    case 0:
                        localObject1 = ((WeakReference)localSparseArray.valueAt(i)).get();
                        if (localObject1 != null)
                            rts.registerChannelStateObserver((RTSChannelStateObserver)localObject1, true);
                        break;
                    case 1:
                        localObject1 = ((WeakReference)localSparseArray.valueAt(i)).get();
                        if (localObject1 != null)
                            rts.registerControlObserver((Observer)localObject1, true);
                        break;
                    case 2:
                        localObject1 = ((WeakReference)localSparseArray.valueAt(i)).get();
                        if (localObject1 != null)
                            rts.registerTunDataObserver((Observer)localObject1, true);
                        break;
                }
            }
        // join runs only after the parked observers are attached.
        rts.joinSession(callback, multiUser);
        return true;
    }

    @Override
    public final boolean leaveSession(String sessionId, RTSCallback<Void> callback)
    {
        RtsSession rts;
        // Returns false when the session is unknown or the channel's leave returns false.
        if (((rts = (RtsSession)this.sessions.get(sessionId)) != null) && (rts.leaveSession(callback)))
            return true;
        return false;
    }

    @Override
    public final void observeChannelState(String sessionId, RTSChannelStateObserver channelStateObserver, boolean register)
    {
        // For a session not yet joined, the observer is parked under key 0. Each kind holds one
        // observer per session, so registering replaces the earlier one and unregistering removes
        // it.
        if (this.sessions.containsKey(sessionId))
            ((RtsSession)this.sessions.get(sessionId)).registerChannelStateObserver(channelStateObserver, register);
        else {
            SparseArray localSparseArray;
            if ((localSparseArray = (SparseArray)this.pendingObservers.get(sessionId)) == null) {
                localSparseArray = new SparseArray();
                this.pendingObservers.put(sessionId, localSparseArray);
            }
            if (register)
                localSparseArray.put(0, new WeakReference(channelStateObserver));
            else
                localSparseArray.remove(0);
        }
    }

    @Override
    public final void observeControlNotification(String sessionId, Observer<RTSControlEvent> controlNotifyObserver, boolean register)
    {
        // Same parking scheme as observeChannelState, under key 1.
        if (this.sessions.containsKey(sessionId))
            ((RtsSession)this.sessions.get(sessionId)).registerControlObserver(controlNotifyObserver, register);
        else {
            SparseArray localSparseArray;
            if ((localSparseArray = (SparseArray)this.pendingObservers.get(sessionId)) == null) {
                localSparseArray = new SparseArray();
                this.pendingObservers.put(sessionId, localSparseArray);
            }
            if (register)
                localSparseArray.put(1, new WeakReference(controlNotifyObserver));
            else
                localSparseArray.remove(1);
        }
    }

    @Override
    public final boolean sendData(RTSTunData data)
    {
        RtsSession rts;
        // Routed by the session id inside the data. Returns false when that session is not joined
        // or the channel's sendData returns false.
        if (((rts = (RtsSession)this.sessions.get(data.getSessionId())) != null) && (rts.sendTunData(data)))
            return true;
        return false;
    }

    @Override
    public final void observeReceiveData(String sessionId, Observer<RTSTunData> receivedDataObserver, boolean register)
    {
        // Same parking scheme as observeChannelState, under key 2.
        if (this.sessions.containsKey(sessionId))
            ((RtsSession)this.sessions.get(sessionId)).registerTunDataObserver(receivedDataObserver, register);
        else {
            SparseArray localSparseArray;
            if ((localSparseArray = (SparseArray)this.pendingObservers.get(sessionId)) == null) {
                localSparseArray = new SparseArray();
                this.pendingObservers.put(sessionId, localSparseArray);
            }
            if (register)
                localSparseArray.put(2, new WeakReference(receivedDataObserver));
            else
                localSparseArray.remove(2);
        }
    }

    public static final class SingletonHolder {
        public static final RTSManagerImpl INSTANCE = new RTSManagerImpl();
    }
}
