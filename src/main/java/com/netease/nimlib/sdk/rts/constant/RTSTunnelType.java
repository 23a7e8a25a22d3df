/*
 * Maps each tunnel type to its byte code and turns a byte code back into a type.
 */
package com.netease.nimlib.sdk.rts.constant;

/**
 * 实时音视频通道类型
 * <p>
 */
public enum RTSTunnelType {

    /**
     * 音频通道
     */
    AUDIO((byte) 1),

    /**
     * 数据通道
     */
    DATA((byte) 2),


    ;
    private byte value;

    RTSTunnelType(byte value) {
        this.value = value;
    }

    public final byte getValue() {
        return value;
    }

    static public RTSTunnelType typeOfValue(byte value) {
        for (RTSTunnelType type : RTSTunnelType.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        // Unknown codes fall back to DATA instead of null; for example typeOfValue((byte) 3)
        // returns DATA.
        return DATA;
    }

}
