/*
 * Encodes a uid-to-account lookup on a named session as a service 10, command 15 request: the
 * session name, then the counted uids.
 */
package com.netease.nimlib.rts.protocol.request.core.session;

import com.netease.nimlib.network.packet.codec.Pack;
import com.netease.nimlib.protocol.request.Request;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for the accounts behind data-tunnel uids of a named session; AccountMappingMessage answers.
 */
public final class QueryUserAccountsRequest extends Request {
    private String name;
    private List<Long> uids;

    public QueryUserAccountsRequest(String name, List<Long> uids) {
        this.name = name;
        // The list is copied, so later changes to the caller's list do not alter the payload. A
        // null list throws NullPointerException here.
        this.uids = new ArrayList<>(uids);
    }

    @Override
    public Pack toPayload() {
        Pack pack = new Pack();
        pack.putString(name);
        // Writes an int count, then each uid as a long. A null element throws NullPointerException
        // when it is unboxed in the loop.
        pack.putInt(uids.size());
        for (long uid : uids) {
            pack.putLong(uid);
        }
        return pack;
    }

    @Override
    public byte getServiceType() {
        return 10;
    }

    @Override
    public byte getCommandId() {
        return 15;
    }
}
