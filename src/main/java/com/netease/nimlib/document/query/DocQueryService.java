package com.netease.nimlib.document.query;

import com.netease.nimlib.document.DMService;
import com.netease.nimlib.document.DocData;
import com.netease.nimlib.document.request.DocListRequest;
import com.netease.nimlib.document.request.DocQueryRequest;
import com.netease.nimlib.document.request.DocUrlRequest;
import com.netease.nimlib.network.packet.model.Property;
import com.netease.nimlib.sdk.InvocationFuture;
import com.netease.nimlib.service.AbstractService;
import com.netease.nimlib.dispatch.RequestDispatcher;

import java.util.List;

/**
 * Implements DMService by sending each request through the RequestDispatcher. Responses come back
 * as message types that Plugin maps to DocResponseHandler.
 */
public class DocQueryService extends AbstractService implements DMService {

    @Override
    public InvocationFuture<DocData> querySingleDocData(String docId) {
        DocQueryRequest request = new DocQueryRequest(docId);
        // The invocation is attached before sending, so the request carries it when it is
        // dispatched.
        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<List<DocData>> queryDocDataList(String docId, int size) {

        DocListRequest request = new DocListRequest();

        // Payload keys are positional: 1 holds the document id and 2 holds the size.
        Property payload = new Property();
        payload.put(1, docId);
        payload.put(2, size);

        request.setPayload(payload);

        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<Void> delete(String docId) {
        DocUrlRequest request = new DocUrlRequest(docId);
        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }
}
