/*
 * Decodes the server's answer to joining a named session: the channel, this side's session id, one
 * data tunnel config, the member uid map and an extra string. Callers check hasSessionInfo before
 * trusting the other getters.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.rts.protocol.packet.data.tunnel.TunnelConfig;

import java.util.Map;

/**
 * Answers the join of a named session: its channel, data tunnel, members and extra.
 */
@ResponseType(serviceId = 10, commandId = "14")
public final class DataMessage extends Message {
    /**
     * Set only as the last step of parse, so it stays false on an instance that was never parsed
     * or whose parse threw partway through.
     */
    private boolean sessionInfo;
    private long channelId;
    private String localSessionId;
    private TunnelConfig tunnelConfig;
    private Map<String, Long> accountUids;
    private String extra;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        channelId = in.popLong();
        localSessionId = in.popString();
        // Unlike StartMessage, this carries a single TunnelConfig with no count prefix before it.
        tunnelConfig = TunnelConfig.unpack(in);
        accountUids = PackHelper.unpackLongMap(in);
        extra = in.popString();
        sessionInfo = true;
        return null;
    }

    /**
     * False on a default instance, where every other getter would return 0 or null.
     */
    public boolean hasSessionInfo() {
        return sessionInfo;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public TunnelConfig getTunnelConfig() {
        return tunnelConfig;
    }

    public Map<String, Long> getAccountUids() {
        return accountUids;
    }

    public String getExtra() {
        return extra;
    }
}
