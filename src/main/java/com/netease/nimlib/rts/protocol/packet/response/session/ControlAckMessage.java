/*
 * Maps three commands of service 10 onto one response type that reads no body fields.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * Answers an ack (4), a hang-up (8) or a control command (10); only the status is used.
 */
@ResponseType(serviceId = 10, commandId = "4,8,10")
public final class ControlAckMessage extends Message {

    @Override
    public Unpack parse(Unpack in) throws Exception {

        return null;
    }
}
