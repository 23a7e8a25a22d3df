/* Stand-in for the core SDK host's response: the frame header, then the body its class parses. */
package com.netease.nimlib.protocol.response;

import com.netease.nimlib.network.packet.codec.Unpack;

public abstract class Message {
    private byte commandId;
    private int serial;
    private short code;

    public abstract Unpack parse(Unpack in) throws Exception;

    public void setHeader(byte commandId, int serial, short code) {
        this.commandId = commandId;
        this.serial = serial;
        this.code = code;
    }

    public byte getCommandId() {
        return commandId;
    }

    public int getSerial() {
        return serial;
    }

    public short getResponseCode() {
        return code;
    }

    public boolean isSuccess() {
        return code == 200;
    }
}
