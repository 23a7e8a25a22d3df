/* Stand-in for the core SDK host's tagged record: integer tags to string values. */
package com.netease.nimlib.network.packet.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class Property {
    private final Map<Integer, String> values = new LinkedHashMap<>();

    public void put(int tag, String value) {
        values.put(tag, value);
    }

    public void put(int tag, long value) {
        values.put(tag, Long.toString(value));
    }

    public String getString(int tag) {
        return values.get(tag);
    }

    public int getInteger(int tag) {
        String value = values.get(tag);
        return value == null || value.isEmpty() ? 0 : Integer.parseInt(value);
    }

    public long getLong(int tag) {
        String value = values.get(tag);
        return value == null || value.isEmpty() ? 0 : Long.parseLong(value);
    }

    public Map<Integer, String> getValues() {
        return values;
    }
}
