/*
 * Encodes the creation of a named session, with its extra string, as a service 10, command 13
 * request.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

/**
 * Registers a named multi-user session; answered by NotifyMessage.
 */
public final class CreateSession2Request extends Request {
    private String name;
    private String extra;

    public CreateSession2Request(String name, String extra) {
        this.name = name;
        this.extra = extra;
    }

    @Override
    public Pack toPayload() {
        // Writes the name before the extra. Both are plain strings with no count prefix.
        Pack pack = new Pack();
        pack.putString(name);
        pack.putString(extra);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 13;
    }
}
