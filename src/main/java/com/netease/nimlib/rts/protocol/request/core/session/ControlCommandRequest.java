/*
 * Encodes a control command for a channel's members as a service 10, command 10 request.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * A control command for the other members of a channel; answered by ControlAckMessage 10.
 */
public final class ControlCommandRequest extends Request {
    private long channelId;
    private byte type;
    private String content;

    public ControlCommandRequest(long channelId, byte type, String content) {
        this.channelId = channelId;
        this.type = type;
        this.content = content;
    }

    @Override
    public Pack toPayload() {
        // Writes channel, type byte, then content. The receiving side's ControlMessage reads type
        // and content in that same relative order.
        Pack pack = new Pack();
        pack.putLong(channelId);
        pack.putByte(type);
        pack.putString(content);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 10;
    }
}
