/* Stand-in for the core SDK host's packer: big-endian values, strings as length and UTF-8. */
package com.netease.nimlib.network.packet.codec;

import com.netease.nimlib.network.packet.model.Property;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

public class Pack {
    private final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    private final DataOutputStream out = new DataOutputStream(buffer);

    public Pack putByte(byte value) {
        try {
            out.writeByte(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Pack putBoolean(boolean value) {
        return putByte((byte) (value ? 1 : 0));
    }

    public Pack putInt(int value) {
        try {
            out.writeInt(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    public Pack putLong(long value) {
        try {
            out.writeLong(value);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return this;
    }

    /** A null string is packed as length -1. */
    public Pack putString(String value) {
        if (value == null) {
            return putInt(-1);
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        putInt(bytes.length);
        buffer.write(bytes, 0, bytes.length);
        return this;
    }

    public Pack putProperty(Property property) {
        Map<Integer, String> values = property.getValues();
        putInt(values.size());
        for (Map.Entry<Integer, String> entry : values.entrySet()) {
            putInt(entry.getKey());
            putString(entry.getValue());
        }
        return this;
    }

    public byte[] toBytes() {
        return buffer.toByteArray();
    }
}
