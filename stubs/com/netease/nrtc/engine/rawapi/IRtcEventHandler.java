/* Stand-in for the audio engine's event callbacks. */
package com.netease.nrtc.engine.rawapi;

import com.netease.nrtc.sdk.common.AudioFrame;
import com.netease.nrtc.sdk.common.VideoFrame;
import com.netease.nrtc.sdk.common.statistics.NetStats;
import com.netease.nrtc.sdk.common.statistics.RtcStats;
import com.netease.nrtc.sdk.common.statistics.SessionStats;

import java.util.Set;

public interface IRtcEventHandler {
    void onJoinedChannel(int result, String sid, String file);

    void onLeaveChannel(SessionStats sessionStats);

    void onProtocolIncompatible(int code);

    void onDisconnectServer();

    void onNetworkQuality(long uid, int quality, NetStats netStats);

    void onCallEstablished();

    void onUserJoined(long uid);

    void onUserLeave(long uid, RtcStats rtcStats, int event);

    void onDeviceEvent(int code, String param);

    void onVideoFpsReported(long uid, int fps);

    void onAudioRecordingCompletion(String filePath);

    void onAVRecordingCompletion(long uid, String filePath);

    void onLowStorageSpaceWarning(long availableSpace);

    void onFirstVideoFrameRendered(long uid);

    void onFirstVideoFrameAvailable(long uid);

    void onUserEnableVideo(long uid, boolean enabled);

    void onVideoFrameResolutionChanged(long uid, int width, int height, int rotate);

    void onVideoCapturerStarted(boolean success);

    void onVideoCapturerStopped();

    void onUserMuteAudio(long uid, boolean muted);

    void onUserMuteVideo(long uid, boolean muted);

    boolean onAudioFrameFilter(AudioFrame audioFrame);

    boolean onVideoFrameFilter(VideoFrame videoFrame, boolean maybeDualStream);

    void onAudioDeviceChanged(int deviceType, Set device);

    void onReportSpeaker(int speakerNumber, long[] uids, int[] volumes, int mixedVolume);

    void onLiveEvent(int event);

    void onAudioMixingEvent(int event);

    void onConnectionTypeChanged(int newConnType);

    void onTakeSnapshotResult(long taskId, boolean success, String filePath);

    void onSessionStats(SessionStats sessionStats);
}
