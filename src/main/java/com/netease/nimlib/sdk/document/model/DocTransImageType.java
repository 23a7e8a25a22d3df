/*
 * Image formats of transcoded pages, coded 10 and 11. typeOfValue searches values() linearly and
 * returns JPG for any other code, so 0 or 12 both come back as JPG.
 */
package com.netease.nimlib.sdk.document.model;

/**
 * 已转码的文档图片格式
 *
 */
public enum DocTransImageType {
    JPG(10), // .jpg
    PNG(11); // .png

    DocTransImageType(int value) {
        this.value = value;
    }

    public final int getValue() {
        return value;
    }

    public static DocTransImageType typeOfValue(int value) {
        for (DocTransImageType docTransImageType : DocTransImageType.values()) {
            if (docTransImageType.getValue() == value) {
                return docTransImageType;
            }
        }

        return DocTransImageType.JPG;
    }


    private int value;
}
