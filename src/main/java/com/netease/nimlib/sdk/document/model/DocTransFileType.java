/*
 * Transcodable document formats coded 1 to 3. typeOfValue returns the matching constant and falls
 * back to PPT for anything else, so an unknown code such as 7 reads as PPT.
 */
package com.netease.nimlib.sdk.document.model;

/**
 * 支持转码的文档格式
 *
 */
public enum DocTransFileType {
    PPT(1),
    PPTX(2),
    PDF(3);


    DocTransFileType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static DocTransFileType typeOfValue(int value) {
        for (DocTransFileType fileType : DocTransFileType.values()) {
            if (fileType.getValue() == value) {
                return fileType;
            }
        }

        return DocTransFileType.PPT;
    }


    private int value;
}
