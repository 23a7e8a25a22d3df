/*
 * Holds the state of one RTS session: channel and peer ids, accounts, tunnel types with their
 * per-tunnel configs, and a name, extra and notify option. It is a mutable bean filled through
 * setters. Tunnel configs are kept in a lazily created map keyed by tunnel type, and getExtra
 * chooses between the notify option's message and the plain extra.
 */
package com.netease.nimlib.rts;

import android.text.TextUtils;

import com.netease.nimlib.rts.protocol.packet.data.tunnel.TunnelConfig;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;
import com.netease.nimlib.sdk.rts.model.RTSData;
import com.netease.nimlib.sdk.rts.model.RTSNotifyOption;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class RTSSession
        implements RTSData
{
    private List<RTSTunnelType> tunnelTypes;
    private List<String> accounts;
    private Map<RTSTunnelType, TunnelConfig> tunnelConfigs;
    private Map<String, Long> accountUids;
    private boolean enabled;
    private RTSNotifyOption notifyOption;
    private String account;
    private String sessionName;
    private String localSessionId;
    private String extra;
    private long channelId;
    /**
     * Milliseconds since the epoch when built through the two-argument constructor.
     */
    private long timeTag;
    private long peerId;

    /**
     * Leaves every field at its default so the setters can fill it later.
     */
    public RTSSession()
    {
    }

    public RTSSession(long channelId, String userAccount)
    {
        // timeTag is the current wall-clock time in milliseconds.
        this(channelId, userAccount, System.currentTimeMillis());
    }

    /**
     * tunnelTypes starts null rather than empty, so callers of getTunnelTypes must handle null.
     */
    public RTSSession(long channelId, String userAccount, long timeTag)
    {
        this.channelId = channelId;
        this.account = userAccount;
        this.tunnelTypes = null;
        this.timeTag = timeTag;
    }

    @Override
    public final String getAccount()
    {
        return this.account;
    }

    public final void setAccount(String account)
    {
        this.account = account;
    }

    @Override
    public final List<RTSTunnelType> getTunnelTypes()
    {
        return this.tunnelTypes;
    }

    public final void setTunnelTypes(List<RTSTunnelType> tunnelTypes)
    {
        this.tunnelTypes = tunnelTypes;
    }

    @Override
    public final long getChannelId()
    {
        return this.channelId;
    }

    public final void setChannelId(long channelId)
    {
        this.channelId = channelId;
    }

    @Override
    public final String getLocalSessionId()
    {
        return this.localSessionId;
    }

    public final void setLocalSessionId(String localSessionId)
    {
        this.localSessionId = localSessionId;
    }

    public final TunnelConfig getTunnelConfig(RTSTunnelType tunnelType)
    {
        // Returns null both when no configs were ever stored and when this tunnel type has none.
        if ((this.tunnelConfigs != null) && (this.tunnelConfigs.containsKey(tunnelType)))
            return this.tunnelConfigs.get(tunnelType);
        return null;
    }

    public final void putTunnelConfigs(List<TunnelConfig> configs)
    {
        // A null or empty list returns before the map is created, so getTunnelConfig keeps
        // returning null.
        if ((configs == null) || (configs.isEmpty())) {
            return;
        }
        if (this.tunnelConfigs == null) {
            // Created only on the first non-empty put.
            this.tunnelConfigs = new HashMap<>(3);
        }
        // A later config with the same tunnel type replaces the earlier one; configs already
        // stored for other types are kept.
        for (TunnelConfig config : configs)
            this.tunnelConfigs.put(config.getTunnelType(), config);
    }

    @Override
    public final long getTimeTag()
    {
        return this.timeTag;
    }

    public final void setTimeTag(long timeTag)
    {
        this.timeTag = timeTag;
    }

    public final List<String> getAccounts()
    {
        return this.accounts;
    }

    public final void setAccounts(List<String> accounts)
    {
        this.accounts = accounts;
    }

    public final long getPeerId()
    {
        return this.peerId;
    }

    public final void setPeerId(long peerId)
    {
        this.peerId = peerId;
    }

    public final Map<String, Long> getAccountUids()
    {
        return this.accountUids;
    }

    public final void setAccountUids(Map<String, Long> accountUids)
    {
        this.accountUids = accountUids;
    }

    public final void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    public final String getSessionName()
    {
        return this.sessionName;
    }

    public final void setSessionName(String sessionName)
    {
        this.sessionName = sessionName;
    }

    public final void setNotifyOption(RTSNotifyOption notifyOption)
    {
        this.notifyOption = notifyOption;
    }

    public final void setExtra(String extra)
    {
        this.extra = extra;
    }

    @Override
    public final String getExtra() {
        String str;
        // The notify option wins whenever it is set, even if its extendMessage is null; the plain
        // extra is consulted only without one.
        if (this.notifyOption != null) {
            str = this.notifyOption.extendMessage;
        }
        else if (!TextUtils.isEmpty(this.extra)) {
            str = this.extra;
        }
        else {
            str = null;
        }

        return str;
    }
}
