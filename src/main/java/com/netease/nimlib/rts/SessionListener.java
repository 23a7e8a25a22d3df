/*
 * Callback that lets a session's owner drop it by id; RTSManagerImpl implements it.
 */
package com.netease.nimlib.rts;

public interface SessionListener
{
    void onSessionRemoved(String sessionId);
}
