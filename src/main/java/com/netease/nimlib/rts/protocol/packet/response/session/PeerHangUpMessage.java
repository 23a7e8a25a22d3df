/*
 * Decodes a push saying a peer left or refused a channel: the channel, an account string, then a
 * long.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * Pushed when the peer hangs up or rejects.
 */
@ResponseType(serviceId = 10, commandId = "9")
public final class PeerHangUpMessage extends Message {
    private long channelId;
    private String account;
    private long peerAccount;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // Reads long, string, long in that order. The trailing long is what getPeerAccount
        // returns.
        channelId = in.popLong();
        account = in.popString();
        peerAccount = in.popLong();
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getAccount() {
        return account;
    }

    /**
     * The time of the hang-up, which the handler keeps as the event's time tag.
     */
    public long getPeerAccount() {
        return peerAccount;
    }
}
