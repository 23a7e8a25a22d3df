/* Stand-in for the audio engine's frame type (no media flows here). */
package com.netease.nrtc.sdk.common;

public class AudioFrame {
}
