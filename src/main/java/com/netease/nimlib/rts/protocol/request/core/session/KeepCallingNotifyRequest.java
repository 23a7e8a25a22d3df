/*
 * Encodes a repeat call to one callee as a service 10, command 2 request.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * Calls an unreached callee again; FailureMessage answers with who is still unreached.
 */
public final class KeepCallingNotifyRequest extends Request {
    private String account;
    private long channelId;

    public KeepCallingNotifyRequest(String account, long channelId) {
        this.account = account;
        this.channelId = channelId;
    }

    @Override
    public Pack toPayload() {
        // Writes the account before the channel. This is the reverse of most session requests,
        // which lead with the channel.
        Pack pack = new Pack();
        pack.putString(account);
        pack.putLong(channelId);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 2;
    }
}
