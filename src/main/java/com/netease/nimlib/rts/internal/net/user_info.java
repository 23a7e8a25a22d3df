/*
 * Holds a peer's client id, protocol version, OS type and network type; it is passed to
 * onUserJoin.
 */
package com.netease.nimlib.rts.internal.net;

public class user_info {
    public long clientid;
    public int client_protocal_version;
    public int client_os_type;
    public int client_net_type;
}
