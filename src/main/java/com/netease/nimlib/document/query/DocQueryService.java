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
 * Implements DMService by posting each request on the EventBus. Responses come back as message
 * types that Plugin maps to DocResponseHandler.
 */
public class DocQueryService extends AbstractService implements DMService {

    @Override
    public InvocationFuture<DocData> querySingleDocData(String url) {
        DocQueryRequest request = new DocQueryRequest(url);
        // The transaction is attached before posting, so the request carries it when it reaches
        // the bus.
        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<List<DocData>> queryDocDataList(String prefix, int size) {

        DocListRequest request = new DocListRequest();

        // Payload keys are positional: 1 holds the prefix and 2 holds the size.
        Property payload = new Property();
        payload.put(1, prefix);
        payload.put(2, size);

        request.setPayload(payload);

        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }

    @Override
    public InvocationFuture<Void> delete(String url) {
        DocUrlRequest request = new DocUrlRequest(url);
        request.setInvocation(getInvocation());
        RequestDispatcher.getInstance().send(request);
        return null;
    }
}
