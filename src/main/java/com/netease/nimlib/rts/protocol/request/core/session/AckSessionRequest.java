/*
 * Encodes the callee's accept or reject for a channel as a service 10, command 4 request.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * The callee accepts (true) or rejects a call; answered by ControlAckMessage 4.
 */
public final class AckSessionRequest extends Request {
    private long channelId;
    private boolean accept;

    public AckSessionRequest(long channelId, boolean accept) {
        this.channelId = channelId;
        this.accept = accept;
    }

    @Override
    public Pack toPayload() {
        // The payload is the channel long followed by one boolean. The server reads them in this
        // order.
        Pack pack = new Pack();
        pack.putLong(channelId);
        pack.putBoolean(accept);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 4;
    }
}
