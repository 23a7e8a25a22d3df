/*
 * Encodes the start of a one-to-one call as a service 10, command 1 request carrying tunnel types,
 * callee accounts and an optional notify extra.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;

/**
 * Starts a one-to-one call with the tunnel types and callees; answered by StartMessage.
 */
public final class CreateSessionRequest extends Request {
    private List<Byte> types;
    private List<String> accounts;
    private RTSNotifyOption option;

    public CreateSessionRequest(List<Byte> types, List<String> accounts, RTSNotifyOption option) {
        this.types = types;
        this.accounts = accounts;
        this.option = option;
    }

    @Override
    public Pack toPayload() {
        Pack pack = new Pack();
        // Each list is written as an int count followed by its items. A null element in types
        // throws NullPointerException when unboxed to byte in the loop.
        pack.putInt(types.size());
        for (byte type : types) {
            pack.putByte(type);
        }
        pack.putInt(accounts.size());
        for (String account : accounts) {
            pack.putString(account);
        }
        // A null option writes a null string rather than throwing, so the notify extra is
        // optional. Every other field of the option is dropped.
        pack.putString(option == null ? null : option.extendMessage);
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 1;
    }
}
