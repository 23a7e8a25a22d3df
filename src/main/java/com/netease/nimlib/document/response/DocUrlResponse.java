/*
 * Marks the service 6, command 11 reply; parse reads nothing from the body, so only the response
 * outcome is used.
 */
package com.netease.nimlib.document.response;

import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.network.packet.codec.Unpack;

@ResponseType(serviceId = 6, commandId = "11")
public class DocUrlResponse extends Message {
    @Override
    public Unpack parse(Unpack in) throws Exception {
        return null;
    }
}
