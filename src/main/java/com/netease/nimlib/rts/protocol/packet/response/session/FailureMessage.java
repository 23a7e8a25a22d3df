/*
 * Decodes the answer to a keep-calling notify: a list of callee accounts that are still unreached.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

import java.util.List;

/**
 * Answers a keep-calling notify with the callees still unreached (an empty list once all are).
 */
@ResponseType(serviceId = 10, commandId = "2")
public final class FailureMessage extends Message {
    private List<String> accounts;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // This is the only field, so the whole body is one string list.
        accounts = PackHelper.unpackStringList(in);
        return null;
    }

    /**
     * False before parse runs, and false if unpackStringList yields null.
     */
    public boolean hasAccountInfo() {
        return accounts != null;
    }

    public List<String> getAccounts() {
        return accounts;
    }
}
