/*
 * Image quality levels coded 1 to 3. typeOfValue scans values() and returns LOW for any unmatched
 * code, so 0 or 4 both map to LOW. The code is stored as a long.
 */
package com.netease.nimlib.sdk.document.model;

/**
 * 文档转码图片质量
 *
 */
public enum DMDocTransQuality {
    HIGH(1), // 高质量
    MEDIUM(2), // 中等质量
    LOW(3); // 低质量

    DMDocTransQuality(long value) {
        this.value = value;
    }

    public final long getValue() {
        return value;
    }

    public static DMDocTransQuality typeOfValue(long value) {
        for (DMDocTransQuality quality : DMDocTransQuality.values()) {
            if (quality.getValue() == value) {
                return quality;
            }
        }

        return DMDocTransQuality.LOW;
    }

    private long value;
}
