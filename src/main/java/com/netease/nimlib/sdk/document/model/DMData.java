package com.netease.nimlib.sdk.document.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文档数据对象
 *
 */
public interface DMData extends Serializable {
    /**
     * 文档id
     */
    String getDocId();

    /**
     * 文档名称
     */
    String getDocName();

    /**
     * 转码后文档路径前缀
     */
    String getUrlPrefix();

    /**
     * 原始文档大小
     */
    long getDocSize();

    /**
     * 文档类型
     */
    DocTransFileType getDocType();

    /**
     * 已转码大小
     */
    long getTransSize();

    /**
     * 已转码文档图片类型
     */
    DocTransImageType getTransType();

    /**
     * 转码状态
     */
    DocTransState getTransStat();

    /**
     * 页数
     */
    int getPageNum();

    /**
     * 返回指定页码、指定清晰度的转码后文档图片url
     */
    String getTransCodedUrl(final int page, final DMDocTransQuality quality);

    /**
     * 返回指定清晰度的转码后文档图片信息
     */
    DMPicInfo getTransCodedImageInfo(final DMDocTransQuality quality);

    /**
     * 返回当前页转码后文档图片信息列表
     */
    List<DMPicInfo> getPicInfoList();

    /**
     * 扩展信息
     */
    String getExtra();
}
