/*
 * Decodes the notice sent to a callee's other devices once one device has answered: the channel, a
 * second long value, the agree flag and the answering client's type byte.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * Pushed to the callee's other devices when one of them has answered.
 */
@ResponseType(serviceId = 10, commandId = "6")
public final class OnlineAckMessage extends Message {
    private long channelId;
    private long account;
    private boolean agree;
    private byte clientType;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // Unlike the other session messages, the second field is read as a long rather than a
        // string. Reading it with popString would shift the agree flag and client type.
        channelId = in.popLong();
        account = in.popLong();
        agree = in.popBoolean();
        clientType = in.popByte();
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    /**
     * The time of the answer, which the handler keeps as the event's time tag.
     */
    public long getAccount() {
        return account;
    }

    public boolean isAgree() {
        return agree;
    }

    public byte getClientType() {
        return clientType;
    }
}
