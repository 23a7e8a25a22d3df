/*
 * Broadcasts real-time session events through NIMClient's observer registry, using RTSObserver as
 * the key that selects the receivers.
 */
package com.netease.nimlib.rts.event;

import com.netease.nimlib.rts.RTSEventWrapper;
import com.netease.nimlib.rts.RTSObserver;
import com.netease.nimlib.sdk.NIMClient;

/**
 * Hands a session event to every observer registered through RTSObserver; each session keeps
 * only the events whose key is its channel id.
 */
public final class EventDispatcher {
    public static void dispatch(RTSEventWrapper wrapper) {
        NIMClient.notifyObservers(RTSObserver.class, wrapper);
    }
}
