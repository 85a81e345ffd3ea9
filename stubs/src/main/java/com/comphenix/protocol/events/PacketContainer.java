// Stand-in for ProtocolLib.
package com.comphenix.protocol.events;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

public class PacketContainer {

    private final PacketType type;
    /**
     * These modifiers start empty and hold only what is written; ProtocolLib's read and write the
     * wrapped packet's fields.
     */
    private final StructureModifier<WrappedChatComponent> chatComponents = new StructureModifier<WrappedChatComponent>();
    private final StructureModifier<String> strings = new StructureModifier<String>();
    private final StructureModifier<Byte> bytes = new StructureModifier<Byte>();
    private final StructureModifier<Integer> integers = new StructureModifier<Integer>();
    private final StructureModifier<Boolean> booleans = new StructureModifier<Boolean>();

    public PacketContainer(PacketType type) {
        this.type = type;
    }

    public PacketType getType() {
        return type;
    }

    public StructureModifier<WrappedChatComponent> getChatComponents() {
        return chatComponents;
    }

    public StructureModifier<String> getStrings() {
        return strings;
    }

    public StructureModifier<Byte> getBytes() {
        return bytes;
    }

    public StructureModifier<Integer> getIntegers() {
        return integers;
    }

    public StructureModifier<Boolean> getBooleans() {
        return booleans;
    }
}
