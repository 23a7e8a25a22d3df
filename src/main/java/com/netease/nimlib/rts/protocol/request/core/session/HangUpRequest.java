/*
 * Encodes a hang-up of one channel as a service 10, command 8 request whose payload is only the
 * channel id.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * Ends a one-to-one call, or drops a channel nobody will use; answered by ControlAckMessage 8.
 */
public final class HangUpRequest extends Request {
    private long channelId;

    public HangUpRequest(long channelId) {
        this.channelId = channelId;
    }

    @Override
    public Pack toPayload() {
        Pack pack = new Pack();
        pack.putLong(channelId);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 8;
    }
}
