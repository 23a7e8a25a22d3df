/*
 * Stand-in for the audio engine (a device-level media engine, not rebuilt here): joinChannel
 * succeeds and reports joined (200) and call-established on the main looper; mute and speaker are
 * its state; leaveChannel and dispose end it.
 */
package com.netease.nrtc.engine.rawapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class IRtcEngine {
    private final IRtcEventHandler handler;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean muted;
    private boolean speakerOn;
    private boolean disposed;

    private IRtcEngine(IRtcEventHandler handler) {
        this.handler = handler;
    }

    public static IRtcEngine create(Context context, String appKey, IRtcEventHandler handler, String logDir) {
        return new IRtcEngine(handler);
    }

    /**
     * This stub drops the parameters, whereas the real engine applies them to the channel it
     * joins.
     */
    public void setParameters(RtcParameters parameters) {
    }

    public int joinChannel(final RtcConfig config) {
        if (disposed) {
            return -1;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onJoinedChannel(200, Long.toString(config.channel), null);
                handler.onCallEstablished();
            }
        });
        return 0;
    }

    public void leaveChannel() {
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void dispose() {
        disposed = true;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void muteLocalAudioStream(boolean mute) {
        muted = mute;
    }

    public boolean localAudioStreamMuted() {
        return muted;
    }

    public void setSpeakerOn(boolean on) {
        speakerOn = on;
    }

    public boolean isSpeakerOn() {
        return speakerOn;
    }
}
