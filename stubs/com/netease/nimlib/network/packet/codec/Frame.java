/*
 * Stand-in for the core SDK host's link framing, shared with the server stand-in:
 * int length, byte service, byte command, int serial, short code, then the body.
 */
package com.netease.nimlib.network.packet.codec;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Frame {
    public final byte service;
    public final byte command;
    public final int serial;
    public final short code;
    public final byte[] body;

    public Frame(byte service, byte command, int serial, short code, byte[] body) {
        this.service = service;
        this.command = command;
        this.serial = serial;
        this.code = code;
        this.body = body;
    }

    public static Frame read(DataInputStream in) throws IOException {
        int length = in.readInt();
        byte service = in.readByte();
        byte command = in.readByte();
        int serial = in.readInt();
        short code = in.readShort();
        byte[] body = new byte[length - 8];
        in.readFully(body);
        return new Frame(service, command, serial, code, body);
    }

    public void write(DataOutputStream out) throws IOException {
        synchronized (out) {
            out.writeInt(body.length + 8);
            out.writeByte(service);
            out.writeByte(command);
            out.writeInt(serial);
            out.writeShort(code);
            out.write(body);
            out.flush();
        }
    }
}
