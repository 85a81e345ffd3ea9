// Stand-in for ProtocolLib.
package com.comphenix.protocol.reflect;

import java.util.ArrayList;
import java.util.List;

public class StructureModifier<T> {

    private final List<T> values = new ArrayList<T>();

    public int size() {
        return values.size();
    }

    public T readSafely(int fieldIndex) {
        return fieldIndex < values.size() ? values.get(fieldIndex) : null;
    }

    public StructureModifier<T> write(int fieldIndex, T value) {
        // Writing at size() appends here; ProtocolLib's field count is fixed.
        if (fieldIndex == values.size()) {
            values.add(value);
        } else {
            values.set(fieldIndex, value);
        }
        return this;
    }
}
