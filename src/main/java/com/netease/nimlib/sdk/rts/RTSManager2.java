/*
 * Declares a session-based real-time API in which a caller creates a session by id, joins it,
 * exchanges control commands and tunnel data, then leaves. Channel state, control notifications
 * and received data reach observers that are registered per session id and switched on or off by
 * the enable flag. Callers obtain an implementation through getInstance.
 */
package com.netease.nimlib.sdk.rts;

import com.netease.nimlib.rts.RTSManagerImpl;
import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.sdk.rts.model.RTSControlEvent;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSTunData;

public abstract class RTSManager2 {

    /**
     * Every call returns the object held in the static INSTANCE field of the implementation's
     * holder class.
     */
    public static RTSManager2 getInstance() {
        return RTSManagerImpl.SingletonHolder.INSTANCE ;
    }

    public abstract boolean sendControlCommand(String rtsSessionId, String controlCommand, RTSCallback<Void> rtsCallback);

    public abstract void createSession(String rtsSessionId, String extra, RTSCallback<Void> rtsCallback);

    public abstract boolean joinSession(String rtsSessionId, boolean recordDataTunnel, RTSCallback<RTSData> rtsCallback);

    public abstract boolean leaveSession(String rtsSessionId, RTSCallback<Void> rtsCallback);

    public abstract void observeChannelState(String rtsSessionId, RTSChannelStateObserver observer, boolean enable);

    public abstract void observeControlNotification(String rtsSessionId, Observer<RTSControlEvent> observer, boolean enable);

    public abstract boolean sendData(RTSTunData tunData);

    public abstract void observeReceiveData(String rtsSessionId, Observer<RTSTunData> observer, boolean enable);
}
