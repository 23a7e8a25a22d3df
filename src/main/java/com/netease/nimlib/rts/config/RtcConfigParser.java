/*
 * Parses a JSON configuration string into TURN and proxy address lists, network options, a record
 * flag and per-network video and audio bitrate rules stored in RtcConfig parameter objects. parse
 * writes these fields in place. A key that is absent or null leaves the earlier value, so several
 * parse calls on one instance merge their results. The video and audio arrays are first collected
 * into a map keyed by media kind, then copied onto the named bitrate fields.
 */
package com.netease.nimlib.rts.config;

import com.netease.nrtc.engine.rawapi.RtcConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析协议数据
 */

public final class RtcConfigParser {

    /**
     * 码率控制操作
     */
    private static final int RTC_CODEC_OPER_FORCE = 0;
    /**
     * These codes are stored into CodecBitrate.operation, and FORCE (0) also serves as the default
     * for unknown strings.
     */
    private static final int RTC_CODEC_OPER_UPPER = 1;
    private static final int RTC_CODEC_OPER_LOWER = 2;

    /**
     * Each inner list holds the strings of one nested array under "turnaddrs", and groups keep
     * their JSON order.
     */
    private List<List<String>> turnAddrs;
    private List<String> proxyAddrs;
    private RtcConfig.VideoOptionalParam videoParam;
    private RtcConfig.AudioOptionalParam audioParam;
    private RtcConfig.NetOptionalParam netParam;
    private boolean recordEnabled = false;

    public final RtcConfig.AudioOptionalParam getAudioParam() {
        return audioParam;
    }

    public final boolean isRecordEnabled() {
        return recordEnabled;
    }

    public final RtcConfig.NetOptionalParam getNetParam() {
        return netParam;
    }

    /**
     * Returns true when the whole document parses. Any exception, such as malformed JSON, a
     * missing "op", "rate" or "net" key, or a wrong value type, is caught and yields false. Fields
     * assigned before the failing step keep their new values.
     */
    public final boolean parse(String str) {
        try {
            JSONObject root = new JSONObject(str);
            // isNull is true both for a missing key and for an explicit JSON null, so either one
            // skips the section.
            if (!root.isNull("turnaddrs")) {
                JSONArray arry = root.getJSONArray("turnaddrs");
                List<List<String>> turnAddrs = new ArrayList<>();
                for (int i = 0; i < arry.length(); i++) {
                    List<String> sublist = new ArrayList<>();
                    JSONArray subarry = arry.getJSONArray(i);
                    for (int j = 0; j < subarry.length(); j++) {
                        sublist.add(subarry.getString(j));
                    }
                    // Empty inner arrays are dropped. If every group is empty, the previous
                    // turnAddrs stays unchanged instead of being cleared.
                    if (sublist.size() > 0) {
                        turnAddrs.add(sublist);
                    }
                }
                if (turnAddrs.size() > 0) {
                    this.turnAddrs = turnAddrs;
                }
            }
            if (!root.isNull("proxyaddrs")) {
                List<String> list = new ArrayList<>();
                JSONArray array = root.getJSONArray("proxyaddrs");
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
                if (list.size() > 0) {
                    proxyAddrs = list;
                }
            }
            if (!root.isNull("net")) {
                JSONObject net = root.getJSONObject("net");
                // netParam is replaced with a fresh object whenever "net" is present, whereas
                // videoParam and audioParam are reused and updated key by key.
                netParam = new RtcConfig.NetOptionalParam();
                if (!net.isNull("p2p")) {
                    netParam.p2p = new RtcConfig.NetOptionalParam.P2PStatus();
                    netParam.p2p.enable = net.getBoolean("p2p");
                }
                if (!net.isNull("dtunnel")) {
                    netParam.dTunnel = new RtcConfig.NetOptionalParam.DTunnel();
                    netParam.dTunnel.enable = net.getBoolean("dtunnel");
                }
                if (!net.isNull("record")) {
                    recordEnabled = net.getBoolean("record");
                }
            }
            Map<String, Map<String, RtcConfig.CodecBitrate>> map = new HashMap<>();
            if (!root.isNull("video")) {
                JSONArray videoArry = root.getJSONArray("video");
                Map<String, RtcConfig.CodecBitrate> videoMap = new HashMap<>();
                for (int i = 0; i < videoArry.length(); i++) {
                    JSONObject codecObj = videoArry.getJSONObject(i);
                    if (codecObj != null) {
                        RtcConfig.CodecBitrate value = new RtcConfig.CodecBitrate();
                        value.operation = parseBitrateOperation(codecObj.getString("op"));
                        value.value = codecObj.getInt("rate");
                        // Entries are keyed by their "net" string, so a later entry with the same
                        // net overwrites an earlier one. For example,
                        // {"net":"wifi","op":"upper","rate":800} maps "wifi" to operation 1 with
                        // value 800.
                        videoMap.put(codecObj.getString("net"), value);
                    }
                }
                map.put("video", videoMap);
            }
            if (!root.isNull("audio")) {
                JSONArray audioArry = root.getJSONArray("audio");
                Map<String, RtcConfig.CodecBitrate> audioMap = new HashMap<>();
                for (int i = 0; i < audioArry.length(); i++) {
                    JSONObject codecObj = audioArry.getJSONObject(i);
                    if (codecObj != null) {
                        RtcConfig.CodecBitrate value = new RtcConfig.CodecBitrate();
                        value.operation = parseBitrateOperation(codecObj.getString("op"));
                        value.value = codecObj.getInt("rate");
                        audioMap.put(codecObj.getString("net"), value);
                    }
                }
                map.put("audio", audioMap);
            }

            Map<String, RtcConfig.CodecBitrate> video = map.get("video");
            Map<String, RtcConfig.CodecBitrate> audio = map.get("audio");

            // Only the recognised network keys are copied: cellular, ethernet and wifi for video,
            // and 2g, 3g, 4g and wifi for audio. Any other "net" value is parsed but ignored.
            if (video != null) {
                if (videoParam == null) {
                    videoParam = new RtcConfig.VideoOptionalParam();
                }
                if (video.containsKey("cellular")) {
                    videoParam.bitrateCellular = video.get("cellular");
                }
                if (video.containsKey("ethernet")) {
                    videoParam.bitrateEthernet = video.get("ethernet");
                }
                if (video.containsKey("wifi")) {
                    videoParam.bitrateWifi = video.get("wifi");
                }
            }
            if (audio != null) {
                if (audioParam == null) {
                    audioParam = new RtcConfig.AudioOptionalParam();
                }
                if (audio.containsKey("2g")) {
                    audioParam.bitrate2G = audio.get("2g");
                }
                if (audio.containsKey("3g")) {
                    audioParam.bitrate3G = audio.get("3g");
                }
                if (audio.containsKey("4g")) {
                    audioParam.bitrate4G = audio.get("4g");
                }
                if (audio.containsKey("wifi")) {
                    audioParam.bitrateWifi = audio.get("wifi");
                }
            }

            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Maps an operation string to its code. The first switch yields -1 for an unrecognised string,
     * and the second switch turns -1 into FORCE. For example, "lower" gives 2 and "down" gives 0.
     */
    private static int parseBitrateOperation(String operation) {
        int value = -1;
        switch (operation) {
            case "lower":
                value = RTC_CODEC_OPER_LOWER;
                break;
            case "upper":
                value = RTC_CODEC_OPER_UPPER;
                break;
            case "force":
                value = RTC_CODEC_OPER_FORCE;
                break;
            default:
                break;
        }
        switch (value) {
            case 0: return RTC_CODEC_OPER_FORCE;
            case 1: return RTC_CODEC_OPER_UPPER;
            case 2: return RTC_CODEC_OPER_LOWER;
        }
        return RTC_CODEC_OPER_FORCE;
    }
}
