/*
 * Tracks the phone's call state from TelephonyManager state strings. The last raw state is kept in
 * a process-wide singleton so that an off-hook change can be told apart by what came before it.
 */
package com.netease.nimlib.rts;

import android.telephony.TelephonyManager;
import android.util.Log;

public final class CallStateManager
{
    private final String logTag = "AVChatManager";

    // 0: idle, 1: ringing, 2: off-hook
    private int callState = 0;

    public static CallStateManager getInstance() {
        return CallStateManager.SingletonHolder.INSTANCE;
    }

    /**
     * Unrecognized or null state strings leave callState unchanged; equals is called on the
     * constants, so a null state does not throw.
     */
    public final void onCallStateChanged(String state)
    {
        Log.i(logTag, "onCallStateChanged, now state =" + state);
        int curState = CallState.STATE_INITIAL;
        if (TelephonyManager.EXTRA_STATE_IDLE.equals(state)) {
            callState = 0;
            curState = CallState.STATE_INITIAL;
        }
        else if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            callState = 1;
            curState = CallState.STATE_CONNECTING;
        }
        else if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) {
            // Saved before overwriting, since off-hook maps to STATE_CONNECTED after idle (0) and
            // to STATE_ENDED after ringing (1), while off-hook after off-hook leaves
            // STATE_INITIAL.
            int previousState = callState;
            callState = 2;
            if (previousState == 0)
                curState = CallState.STATE_CONNECTED;
            else if (previousState == 1)
                curState = CallState.STATE_ENDED;
        }
    }

    private static final class SingletonHolder {
        public static final CallStateManager INSTANCE = new CallStateManager();
    }

    public static final class CallState {
        public static final int STATE_INITIAL = 1;
        public static final int STATE_CONNECTING = 2;
        public static final int STATE_CONNECTED = 3;
        public static final int STATE_ENDED = 4;
        private static final int[] VALUES = new int[]{STATE_INITIAL, STATE_CONNECTING, STATE_CONNECTED, STATE_ENDED};
    }
}
