// Stand-in for ProtocolLib.
package com.comphenix.protocol.events;

import java.util.HashSet;
import java.util.Set;

import com.comphenix.protocol.PacketType;
import org.bukkit.plugin.Plugin;

public abstract class PacketAdapter implements PacketListener {

    private final Set<PacketType> types = new HashSet<PacketType>();

    /**
     * Plugin and priority are ignored here; ProtocolLib's adapter keeps both.
     */
    public PacketAdapter(Plugin plugin, ListenerPriority listenerPriority, Iterable<? extends PacketType> types) {
        for (PacketType type : types) {
            this.types.add(type);
        }
    }

    public boolean listensTo(PacketType type) {
        return types.contains(type);
    }

    @Override
    public void onPacketSending(PacketEvent event) {
    }
}
