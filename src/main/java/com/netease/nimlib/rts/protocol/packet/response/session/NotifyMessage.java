/*
 * Stands for the server's answer to creating a named session, and decodes no body fields.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * Answers the creation of a named session; only the status is used.
 */
@ResponseType(serviceId = 10, commandId = "13")
public final class NotifyMessage extends Message {

    @Override
    public Unpack parse(Unpack in) throws Exception {

        return null;
    }
}
