/*
 * Request for the document list, sent as service 6 command 10 and answered by DocListResponse;
 * toPayload packs whatever Property setPayload last stored.
 */
package com.netease.nimlib.document.request;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.network.packet.model.Property;
import com.netease.nimlib.protocol.request.Request;

public final class DocListRequest extends Request {

    private Property payload;

    @Override
    public Pack toPayload() {
        Pack payload = new Pack();
        payload.putProperty(this.payload);
        return payload;
    }

    @Override
    public byte getServiceType() {
        return 6;
    }

    @Override
    public byte getCommandId() {
        return 10;
    }

    public void setPayload(Property payload) {
        this.payload = payload;
    }
}
