/*
 * Transcoding states coded 1 to 5. typeOfValue returns the matching state and treats any unknown
 * code as Failed, so 0 or 6 both become Failed rather than an in-progress or completed state.
 */
package com.netease.nimlib.sdk.document.model;

/**
 * 文档转码状态枚举
 *
 */
public enum DocTransState {
    Preparing(1), // 转码准备中
    Ongoing(2), // 转码中
    Timeout(3), // 转码超时
    Completed(4), // 转码完成
    Failed(5); // 转码失败


    DocTransState(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static DocTransState typeOfValue(int value) {
        for (DocTransState docTransState : DocTransState.values()) {
            if (docTransState.getValue() == value) {
                return docTransState;
            }
        }

        return DocTransState.Failed;
    }


    private int value;
}
