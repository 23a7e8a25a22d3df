/*
 * Abstract entry point for document transcoding data: delete, single-document query and paged
 * query, each reporting through a RequestCallback. getInstance returns the instance held in
 * DocumentManagerImpl.SingletonHolder, so every caller shares one implementation.
 */
package com.netease.nimlib.sdk.document;

import com.netease.nimlib.document.DocumentManagerImpl;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.document.model.DMData;

import java.util.List;

/**
 * 文档管理器
 *
 */
public abstract class DocumentManager {

    public static DocumentManager getInstance() {
        return DocumentManagerImpl.SingletonHolder.INSTANCE;
    }

    /**
     * 删除文档转码相关数据
     *
     * @param docId 文档id
     */
    public abstract void delete(final String docId, final RequestCallback<Void> callback);

    /**
     * 查询单个文档转码数据
     *
     * @param docId 文档id
     */
    public abstract void querySingleDocumentData(final String docId, final RequestCallback<DMData> callback);

    /**
     * 分页查询文档转码数据
     *
     * @param pageNum 请求的页号
     */
    public abstract void queryDocumentDataList(final String docId, final int pageNum, final RequestCallback<List<DMData>> callback);
}
