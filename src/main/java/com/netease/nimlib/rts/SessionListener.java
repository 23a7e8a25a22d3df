package com.netease.nimlib.rts;

/**
 * Implemented by RTSManagerImpl, which drops the session id from its map.
 */
public abstract interface SessionListener
{
    public abstract void onSessionRemoved(String paramString);
}
