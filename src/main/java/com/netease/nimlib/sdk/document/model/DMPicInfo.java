package com.netease.nimlib.sdk.document.model;

import java.io.Serializable;

/**
 * 转码后文档图片信息
 *
 */
public interface DMPicInfo extends Serializable {
    /**
     * 转码后文档图片质量
     */
    DMDocTransQuality getType();

    /**
     * 图片宽度
     */
    long getWidth();

    /**
     * 图片高度
     */
    long getHeight();

    /**
     * 图片大小
     */
    long getSize();

    /**
     * 播放时长
     */
    long getDuration();
}
