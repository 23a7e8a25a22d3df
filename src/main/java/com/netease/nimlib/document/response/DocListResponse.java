/*
 * Parses the service 6, command 10 reply into a list of Property records that DocResponseHandler
 * turns into DocData objects.
 */
package com.netease.nimlib.document.response;

import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.network.packet.model.Property;

import java.util.ArrayList;
import java.util.List;

@ResponseType(serviceId = 6, commandId = "10")
public class DocListResponse extends Message {

    private List<Property> payloadList;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        payloadList = new ArrayList<>();
        // Wire format: an int count followed by that many properties; a count of zero or less
        // leaves the list empty.
        int size = in.popInt();
        for (int i = 0; i < size; i++) {
            payloadList.add(PackHelper.unpackProperty(in));
        }
        return null;
    }

    public List<Property> getPayloadList() {
        return payloadList;
    }
}
