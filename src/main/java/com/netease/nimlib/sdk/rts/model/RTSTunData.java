/*
 * Packet of tunnel data for a session: the byte array, a length and, when sending, the target
 * account.
 */
package com.netease.nimlib.sdk.rts.model;

import java.io.Serializable;

public class RTSTunData implements Serializable {

    private String sessionId;

    private String toAccount;

    private byte[] data;

    /**
     * Kept exactly as given and independent of the array's own size.
     */
    private int length;

    /**
     * Receive-side form: it delegates with a null target account, so getAccount returns null.
     */
    public RTSTunData(String sessionId, byte[] data, int length) {
        this(sessionId,null,data,length);
    }

    /**
     * 用于发送数据时才传入toAccountId
     */
    public RTSTunData(String sessionId, String toAccount, byte[] data, int length) {
        this.sessionId = sessionId;
        this.toAccount = toAccount;
        this.data = data;
        this.length = length;
    }

    public String getSessionId() {
        return sessionId;
    }

    public byte[] getData() {
        return data;
    }

    public int getLength() {
        return length;
    }

    public String getAccount() {
        return toAccount;
    }
}
