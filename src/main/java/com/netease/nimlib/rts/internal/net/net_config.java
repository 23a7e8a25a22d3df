/*
 * Login settings handed to Netlib.login: server addresses, client identity, network, ISP and OS
 * types, log settings and encryption fields. All fields are public and are not checked here.
 */
package com.netease.nimlib.rts.internal.net;

public class net_config {
    public static final int NET_TYPE_UNKNOWN = 0;
    public static final int NET_TYPE_3G      = 1;
    public static final int NET_TYPE_WIFI    = 2;
    /**
     * Network type codes are not contiguous: 3G and WiFi are 1 and 2, while 2G and 4G are 11 and
     * 12.
     */
    public static final int NET_TYPE_2G      = 11;
    public static final int NET_TYPE_4G      = 12;

    public String proxyip;
    public String turnip;
    public String log_path;
    public String id;
    public String client_name;
    public int checkproxy;
    public int client_type;
    public int net_type;
    public String channel;

    public static final int ISP_TYPE_OTHERS  = 255;

    public static final int OS_ANDROID = 1;
    public static final int OS_IOS = 2;

    public int isp_type;
    public int log_level;
    public int os_type;
    public int support_record;

    public int encrypt_type;
    public byte[] encrypt_token;

    /**
     * Used for the login log. It leaves out log_level, os_type, encrypt_type and encrypt_token, so
     * the token is never printed, and null strings appear as "null".
     */
    @Override
    public String toString()
    {
        final StringBuilder sb = new StringBuilder();
        sb.append("p=");
        sb.append(proxyip);
        sb.append(",t=");
        sb.append(turnip);
        sb.append(",log=");
        sb.append(log_path);
        sb.append(",name=");
        sb.append(client_name);
        sb.append(",id=");
        sb.append(id);
        sb.append(",channel=");
        sb.append(channel);
        sb.append(",client_t=");
        sb.append(client_type);
        sb.append(",check_proxy=");
        sb.append(checkproxy);
        sb.append(",net_t=");
        sb.append(net_type);
        sb.append(",isp_t=");
        sb.append(isp_type);
        sb.append(",support_r=");
        sb.append(support_record);

        return sb.toString();
    }
}
