/*
 * Holds the parameters for one engine session. Its static helpers decide which address list drives
 * login retries: the proxy list when it is non-empty, otherwise the TURN list.
 */
package com.netease.nimlib.rts.internal;

import java.util.List;

public final class RtsConfig {

    public List<String> turnAddrs;
    public List<String> proxyAddrs;
    public String sessionId;
    public long channelId;
    public byte[] encryptToken;
    public int encryptType;
    public boolean supportRecord;

    public static boolean hasProxyAddrs(RtsConfig config) {
        return config.proxyAddrs != null && config.proxyAddrs.size() > 0;
    }

    public static int getAddrCount(RtsConfig config) {
        // When there are no proxies, turnAddrs must be non-null, because its size is read
        // directly.
        return hasProxyAddrs(config) ? config.proxyAddrs.size() : config.turnAddrs.size();
    }
}
