/*
 * Encodes joining a named session as a service 10, command 14 request whose payload is only the
 * session name.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * Joins a named multi-user session; answered by DataMessage.
 */
public final class JoinSession2Request extends Request {
    private String name;

    public JoinSession2Request(String name) {
        this.name = name;
    }

    @Override
    public Pack toPayload() {
        Pack pack = new Pack();
        pack.putString(name);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 14;
    }
}
