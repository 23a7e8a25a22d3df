/*
 * Takes an incoming RTS session delivered by broadcast, read as a serialized extra, and passes it
 * to the RTSManagerImpl2 singleton.
 */
package com.netease.nimlib.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.netease.nimlib.log.Logger;
import com.netease.nimlib.rts.RTSManagerImpl2;
import com.netease.nimlib.rts.RTSSession;

/**
 * RTS广播接收器
 */

public class RTSBroadcastReceiver extends BroadcastReceiver {

    public void onReceive(Context context, Intent intent) {
        // The cast needs the extra under this key to be an RTSSession; any other serialized type
        // throws ClassCastException.
        RTSSession session = (RTSSession) intent.getSerializableExtra("com.netease.nim.EXTRA.BROADCAST_MSG");
        if (session == null) {
            Logger.e("RTSBroadcastReceiver", "RTSBroadcastReceiver receive a incoming session but param is null");
        }
        RTSManagerImpl2.InstanceHolder.INSTANCE.addIncomingSession(session);
    }
}
