/*
 * Request for one document by id, sent as service 6 command 9 and answered by DocResponse; the
 * payload is just the id string.
 */
package com.netease.nimlib.document.request;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

public final class DocQueryRequest extends Request {

    private String docId;

    public DocQueryRequest(String docId) {
        this.docId = docId;
    }

    @Override
    public Pack toPayload() {
        Pack payload = new Pack();
        payload.putString(docId);
        return payload;
    }

    @Override
    public byte getServiceType() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 9;
    }
}
