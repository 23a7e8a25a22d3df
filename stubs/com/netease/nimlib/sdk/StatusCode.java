/* Stand-in for the core SDK host's online status. */
package com.netease.nimlib.sdk;

public enum StatusCode {
    UNLOGIN, LOGINED, KICKOUT, KICK_BY_OTHER_CLIENT
}
