/* Stand-in for the core SDK host's packing helpers. */
package com.netease.nimlib.network.packet.codec;

import com.netease.nimlib.network.packet.model.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PackHelper {
    public static Property unpackProperty(Unpack in) {
        Property property = new Property();
        int size = in.popInt();
        for (int i = 0; i < size; i++) {
            int tag = in.popInt();
            property.put(tag, in.popString());
        }
        return property;
    }

    /** A count, then that many strings. */
    public static List<String> unpackStringList(Unpack in) {
        int size = in.popInt();
        List<String> list = new ArrayList<>(Math.max(size, 0));
        for (int i = 0; i < size; i++) {
            list.add(in.popString());
        }
        return list;
    }

    /** A count, then that many string keys each followed by a long. */
    public static Map<String, Long> unpackLongMap(Unpack in) {
        int size = in.popInt();
        Map<String, Long> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            map.put(in.popString(), in.popLong());
        }
        return map;
    }
}
