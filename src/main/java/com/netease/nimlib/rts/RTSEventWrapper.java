package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;

import java.io.Serializable;

/**
 * Pairs an event with its timestamp. Serializing it also requires the RTSCommonEvent instance to
 * be Serializable at runtime.
 */
public final class RTSEventWrapper
        implements Serializable
{
    private RTSCommonEvent event;
    private long timestamp;

    public RTSEventWrapper(long timestamp, RTSCommonEvent event)
    {
        this.timestamp = timestamp;
        this.event = event;
    }

    public final long getTimestamp()
    {
        return this.timestamp;
    }

    public final RTSCommonEvent getEvent()
    {
        return this.event;
    }
}
