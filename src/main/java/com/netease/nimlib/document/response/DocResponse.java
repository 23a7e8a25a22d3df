/*
 * Parses the service 6, command 9 reply as one Property, which DocResponseHandler maps onto a
 * DocData when the response succeeded.
 */
package com.netease.nimlib.document.response;

import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.network.packet.model.Property;

@ResponseType(serviceId = 6, commandId = "9")
public class DocResponse extends Message {

    private Property payload;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        payload = PackHelper.unpackProperty(in);
        return null;
    }

    public Property getPayload() {
        return payload;
    }
}
