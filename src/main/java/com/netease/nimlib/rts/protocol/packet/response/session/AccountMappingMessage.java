/*
 * Holds the server's answer to an account query on a named session: the channel, an account, and a
 * map from account names to their uids.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

import java.util.Map;

/**
 * Answers the account query of a named session with the accounts of the asked uids.
 */
@ResponseType(serviceId = 10, commandId = "15")
public final class AccountMappingMessage extends Message {
    private long channelId;
    private String account;
    /**
     * Keys are account strings and values are uids, as decoded by PackHelper.unpackLongMap.
     */
    private Map<String, Long> accountUids;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // The order is fixed by the payload: a long channel, one string, then the string-to-long
        // map. The cursor is shared, so every read must happen in this order.
        channelId = in.popLong();
        account = in.popString();
        accountUids = PackHelper.unpackLongMap(in);
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getAccount() {
        return account;
    }

    public Map<String, Long> getAccountUids() {
        return accountUids;
    }
}
