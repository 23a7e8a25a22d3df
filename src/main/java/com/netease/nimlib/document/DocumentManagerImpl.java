/*
 * Implements the public document manager by forwarding each call to DMService and passing the
 * outcome to the caller's callback. The query methods wrap that callback in an adapter, because a
 * RequestCallback<DocData> cannot be passed where a RequestCallback<DMData> is expected, even
 * though DocData implements DMData. Failures and exceptions are passed through unchanged.
 */
package com.netease.nimlib.document;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.document.DocumentManager;
import com.netease.nimlib.sdk.document.model.DMData;

import java.util.ArrayList;
import java.util.List;

public final class DocumentManagerImpl extends DocumentManager {

    @Override
    public void querySingleDocumentData(String docId, final RequestCallback<DMData> callback) {
        NIMClient.getService(DMService.class).querySingleDocData(docId)
                .setCallback(new RequestCallback<DocData>() {
                    @Override
                    public void onSuccess(DocData param) {
                        callback.onSuccess(param);
                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callback.onException(exception);
                    }
                });
    }

    @Override
    public void queryDocumentDataList(String docId, int option, final RequestCallback<List<DMData>> callback) {
        NIMClient.getService(DMService.class).queryDocDataList(docId, option)
                .setCallback(new RequestCallback<List<DocData>>() {
                    @Override
                    public void onSuccess(List<DocData> param) {
                        // Copies into a new list typed as DMData, because a List<DocData> is not a
                        // List<DMData>; the order is kept.
                        List<DMData> list = new ArrayList<>();
                        for (DocData docData : param) {
                            list.add(docData);
                        }
                        callback.onSuccess(list);
                    }

                    @Override
                    public void onFailed(int code) {
                        callback.onFailed(code);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        callback.onException(exception);
                    }
                });
    }

    @Override
    public void delete(String docId, RequestCallback<Void> callback) {
        // No adapter is needed here, since the future's Void result type already matches the
        // caller's callback.
        NIMClient.getService(DMService.class).delete(docId)
                .setCallback(callback);
    }

    /**
     * Holder idiom: INSTANCE is created when this nested class is first initialized, not when
     * DocumentManagerImpl is loaded.
     */
    public static final class SingletonHolder {
        public static final DocumentManagerImpl INSTANCE = new DocumentManagerImpl();
    }
}
