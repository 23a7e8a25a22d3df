/*
 * Decodes one tunnel's connection settings from a packet and exposes them read-only. StartMessage
 * and IncomingMessage call unpack once per entry of a tunnel list, while DataMessage calls it once
 * for its single tunnel.
 */
package com.netease.nimlib.rts.protocol.packet.data.tunnel;

import com.netease.nimlib.network.packet.codec.PackHelper;
import com.netease.nimlib.network.packet.codec.Unpack;
import com.netease.nimlib.sdk.rts.constant.RTSTunnelType;

import java.io.Serializable;
import java.util.List;

/**
 * Where one tunnel connects: its type, then the proxy and the turn addresses ("host:port"). It
 * travels inside RTSSession, so it stays Serializable.
 */
public final class TunnelConfig implements Serializable {
    private RTSTunnelType tunnelType;
    private List<String> proxyAddrs;
    private List<String> turnAddrs;

    /**
     * Reads the fields in wire order: one byte for the type, then the proxy list, then the turn
     * list. Swapping any of these reads would misread this config and every field after it in the
     * enclosing message.
     */
    public static TunnelConfig unpack(Unpack in) {
        TunnelConfig config = new TunnelConfig();
        config.tunnelType = RTSTunnelType.typeOfValue(in.popByte());
        config.proxyAddrs = PackHelper.unpackStringList(in);
        config.turnAddrs = PackHelper.unpackStringList(in);
        return config;
    }

    public RTSTunnelType getTunnelType() {
        return tunnelType;
    }

    public List<String> getProxyAddrs() {
        return proxyAddrs;
    }

    public List<String> getTurnAddrs() {
        return turnAddrs;
    }

    /**
     * The audio engine takes the same turn addresses as its turn servers.
     */
    public List<String> getTurnServer() {
        return turnAddrs;
    }
}
