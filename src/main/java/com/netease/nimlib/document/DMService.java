/*
 * Declares the asynchronous document operations (single query, list query by type, delete), each
 * returning an InvocationFuture.
 */
package com.netease.nimlib.document;

import com.netease.nimlib.sdk.InvocationFuture;

import java.util.List;

public interface DMService {
    InvocationFuture<DocData> querySingleDocData(String docId);

    InvocationFuture<List<DocData>> queryDocDataList(String docId, int type);

    InvocationFuture<Void> delete(String docId);
}
