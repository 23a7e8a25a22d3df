/*
 * Decodes a control command relayed from another channel member: the channel, the sender's
 * account, a command type byte and a free-form string.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * A control command from another member of the channel.
 */
@ResponseType(serviceId = 10, commandId = "11")
public final class ControlMessage extends Message {
    private long channelId;
    private String account;
    private byte controlType;
    private String controlExtra;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // The order is long, string, byte, string. It mirrors what ControlCommandRequest writes
        // after the channel, with the sender's account placed between.
        channelId = in.popLong();
        account = in.popString();
        controlType = in.popByte();
        controlExtra = in.popString();
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getAccount() {
        return account;
    }

    public byte getControlType() {
        return controlType;
    }

    public String getControlExtra() {
        return controlExtra;
    }
}
