/*
 * Carries the callee's answer to a call, as seen by the caller: which channel, which account
 * answered, and whether the answer was yes.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;

/**
 * Pushed to the caller when the callee accepts or rejects.
 */
@ResponseType(serviceId = 10, commandId = "5")
public final class CalleeAckMessage extends Message {
    private long channelId;
    private String account;
    private boolean agree;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // Reads the channel long, the account string and the agree flag, in that fixed wire order.
        channelId = in.popLong();
        account = in.popString();
        agree = in.popBoolean();
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isAgree() {
        return agree;
    }
}
