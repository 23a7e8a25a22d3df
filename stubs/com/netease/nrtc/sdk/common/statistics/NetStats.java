/* Stand-in for the audio engine's statistics type (no statistics are gathered here). */
package com.netease.nrtc.sdk.common.statistics;

public class NetStats {
}
