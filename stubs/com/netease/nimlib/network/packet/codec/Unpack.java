/* Stand-in for the core SDK host's unpacker, the reverse of Pack. */
package com.netease.nimlib.network.packet.codec;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public class Unpack {
    private final ByteBuffer buffer;

    public Unpack(byte[] data) {
        buffer = ByteBuffer.wrap(data);
    }

    public byte popByte() {
        return buffer.get();
    }

    public boolean popBoolean() {
        return buffer.get() != 0;
    }

    public int popInt() {
        return buffer.getInt();
    }

    public long popLong() {
        return buffer.getLong();
    }

    public String popString() {
        int length = buffer.getInt();
        if (length < 0) {
            return null;
        }
        byte[] bytes = new byte[length];
        buffer.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
