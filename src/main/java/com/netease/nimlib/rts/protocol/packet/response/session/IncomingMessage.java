/*
 * Decodes a call invitation pushed to the callee. parse reads twelve fields in wire order and
 * reuses StartMessage's package-private helpers for the two counted lists, so both messages decode
 * tunnel types and configs the same way. The getters expose the decoded values, and the notify
 * option is rebuilt locally because only its extendMessage travels on the wire.
 */
package com.netease.nimlib.rts.protocol.packet.response.session;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.protocol.response.Message;
import com.netease.nimlib.protocol.response.ResponseType;
import com.netease.nimlib.rts.protocol.packet.data.tunnel.TunnelConfig;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.List;
import java.util.Map;

/**
 * Pushed to the callee: the caller's account, the channel, this side's uid, the tunnel configs,
 * the parties' uids, the caller's notify extra, and whether the app is reached online or through
 * the incoming broadcast.
 */
@ResponseType(serviceId = 10, commandId = "3")
public final class IncomingMessage extends Message {
    private long channelId;
    private String localSessionId;
    private String account;
    private boolean enabled;
    private List<RTSTunnelType> tunnelTypes;
    private long peerId;
    private long timeTag;
    private Map<String, Long> accountUids;
    private RTSNotifyOption notifyOption;
    private List<String> accounts;
    private boolean online;
    private List<TunnelConfig> tunnelConfigs;

    @Override
    public Unpack parse(Unpack in) throws Exception {
        // The layout shares fields with StartMessage but in a different order: the account comes
        // right after the session id, an enabled flag follows, and there is no session name.
        // Reusing StartMessage.parse here would misread the body.
        channelId = in.popLong();
        localSessionId = in.popString();
        account = in.popString();
        enabled = in.popBoolean();
        // Reads an int count and then one type byte per entry.
        tunnelTypes = StartMessage.unpackTunnelTypes(in);
        peerId = in.popLong();
        timeTag = in.popLong();
        accountUids = PackHelper.unpackLongMap(in);
        // A fresh option is built on every parse. Only extendMessage is filled from the packet,
        // and its other fields keep their constructor defaults.
        notifyOption = new RTSNotifyOption();
        notifyOption.extendMessage = in.popString();
        accounts = PackHelper.unpackStringList(in);
        online = in.popBoolean();
        // The tunnel configs come last, after the online flag, each decoded through
        // TunnelConfig.unpack.
        tunnelConfigs = StartMessage.unpackTunnelConfigs(in);
        return null;
    }

    public long getChannelId() {
        return channelId;
    }

    public String getLocalSessionId() {
        return localSessionId;
    }

    public String getAccount() {
        return account;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public List<RTSTunnelType> getTunnelTypes() {
        return tunnelTypes;
    }

    public long getPeerId() {
        return peerId;
    }

    public long getTimeTag() {
        return timeTag;
    }

    public Map<String, Long> getAccountUids() {
        return accountUids;
    }

    public RTSNotifyOption getNotifyOption() {
        return notifyOption;
    }

    public List<String> getAccounts() {
        return accounts;
    }

    public boolean isOnline() {
        return online;
    }

    public List<TunnelConfig> getTunnelConfigs() {
        return tunnelConfigs;
    }
}
