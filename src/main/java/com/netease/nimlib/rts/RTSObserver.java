/*
 * Remote-service interface for adding or removing an observer of channel-tagged RTS events.
 */
package com.netease.nimlib.rts;

import com.netease.nimlib.sdk.Observer;
import com.netease.nimlib.service.RemoteService;

@RemoteService
public interface RTSObserver
{
    void observeEvent(Observer<RTSEventWrapper> observer, boolean register);
}
