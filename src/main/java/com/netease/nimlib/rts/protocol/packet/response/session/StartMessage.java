/*
 * Decodes the server's answer to starting a one-to-one call, and supplies the two counted-list
 * readers that IncomingMessage also calls. parse fills the fields strictly in wire order and sets
 * sessionInfo last, so hasSessionInfo tells a fully parsed answer from a default instance. The
 * tunnel configs come as a list, one per requested tunnel type, each decoded by
 * TunnelConfig.unpack.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.rts.protocol.packet.data.tunnel.TunnelConfig;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Answers the start of a one-to-one call: the channel, the audio settings (as the session name),
 * this side's uid, the callees still unreached, the tunnel configs and the parties' uids.
 */
@ResponseType(serviceId = 10, commandId = "1")
public final class StartMessage extends Message {
    private boolean sessionInfo;
    private long channelId;
    private String localSessionId;
    private String sessionName;
    private long timeTag;
    private List<RTSTunnelType> tunnelTypes;
    private long peerId;
    private String account;
    private List<String> accounts;
    private List<TunnelConfig> tunnelConfigs;
    private Map<String, Long> accountUids;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // The wire order is channel, session id, session name, time tag, tunnel types, peer id,
        // account, unreached callees, tunnel configs, uid map. Any change must match the sender
        // exactly, because each read advances the shared cursor.
        channelId = in.popLong();
        localSessionId = in.popString();
        sessionName = in.popString();
        timeTag = in.popLong();
        tunnelTypes = unpackTunnelTypes(in);
        peerId = in.popLong();
        account = in.popString();
        accounts = PackHelper.unpackStringList(in);
        tunnelConfigs = unpackTunnelConfigs(in);
        accountUids = PackHelper.unpackLongMap(in);
        // Set only after every read succeeds, so a parse that throws leaves it false.
        sessionInfo = true;
        return null;
    }

    /**
     * The list is prefixed by an int count, and each entry is one byte mapped through
     * RTSTunnelType.typeOfValue. For example, a count of 2 followed by two bytes yields a
     * two-element list. A count of 0 yields an empty list, and a negative count makes the
     * ArrayList constructor throw IllegalArgumentException.
     */
    static List<RTSTunnelType> unpackTunnelTypes(Unpack in) {
        int size = in.popInt();
        List<RTSTunnelType> types = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            types.add(RTSTunnelType.typeOfValue(in.popByte()));
        }
        return types;
    }

    /**
     * Uses the same count-then-items framing as unpackTunnelTypes, but each item is a full
     * TunnelConfig: a type byte and two string lists. A count that overstates the entries would
     * read past the list into the next field.
     */
    static List<TunnelConfig> unpackTunnelConfigs(Unpack in) {
        int size = in.popInt();
        List<TunnelConfig> configs = new ArrayList<>(size);
        for (int i = 0; i < size; i++) {
            configs.add(TunnelConfig.unpack(in));
        }
        return configs;
    }

    public boolean hasSessionInfo() {
        return sessionInfo;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public List<RTSTunnelType> getTunnelTypes() {
        return tunnelTypes;
    }

    public long getPeerId() {
        return peerId;
    }

    public String getAccount() {
        return account;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public List<TunnelConfig> getTunnelConfigs() {
        return tunnelConfigs;
    }

    public Map<String, Long> getAccountUids() {
        return accountUids;
    }
}
