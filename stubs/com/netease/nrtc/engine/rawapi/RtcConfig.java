/* Stand-in for the audio engine's channel configuration. */
package com.netease.nrtc.engine.rawapi;

import java.util.List;

public class RtcConfig {
    public AudioOptionalParam audioOptionalParam;
    public NetOptionalParam netOptionalParam;
    public byte[] encryptToken;
    public long channel;
    public int encrypt_type;
    public int userType;
    public int peerUserType;
    public long userId;
    public List<String> turn;
    public List<String> proxy;

    public static class CodecBitrate {
        public int operation;
        public int value;
    }

    public static class VideoOptionalParam {
        public CodecBitrate bitrateCellular;
        public CodecBitrate bitrateEthernet;
        public CodecBitrate bitrateWifi;
    }

    public static class AudioOptionalParam {
        public CodecBitrate bitrate2G;
        public CodecBitrate bitrate3G;
        public CodecBitrate bitrate4G;
        public CodecBitrate bitrateWifi;
    }

    public static class NetOptionalParam {
        public P2PStatus p2p;
        public DTunnel dTunnel;

        public static class P2PStatus {
            public boolean enable;
        }

        public static class DTunnel {
            public boolean enable;
        }
    }
}
