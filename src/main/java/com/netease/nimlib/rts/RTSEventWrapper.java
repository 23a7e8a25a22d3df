package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.rts.model.RTSCommonEvent;

import java.io.Serializable;

/**
 * Pairs an event with the channel id it belongs to. Serializing it also requires the RTSCommonEvent instance to
 * be Serializable at runtime.
 */
public final class RTSEventWrapper
        implements Serializable
{
    private RTSCommonEvent event;
    private long channelId;

    public RTSEventWrapper(long channelId, RTSCommonEvent event)
    {
        this.channelId = channelId;
        this.event = event;
    }

    public final long getChannelId()
    {
        return this.channelId;
    }

    public final RTSCommonEvent getEvent()
    {
        return this.event;
    }
}
