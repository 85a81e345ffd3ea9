/*
 * Intercepts outgoing chat and system message packets for each player and extracts their plain
 * text. When MessageProcessor reports a change, it cancels the packet and resends the processed
 * lines through MessageDispatcher. The plugin constructs and registers it reflectively, only when
 * ProtocolLib is enabled. A per-player ProtocolSendBypass links the two halves: it is marked with
 * the line count just before dispatch and is consulted first on every packet.
 */
package com.sky.chatplaceholder;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.events.ListenerPriority;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class ProtocolLibMessageHook {

    private final JavaPlugin plugin;
    private final MessageProcessor messageProcessor;
    private final MessageDispatcher messageDispatcher;
    private final MessageFormatter messageFormatter;
    /**
     * This bypass is shared by all packets and players of this listener and is keyed by player
     * UUID.
     */
    private final ProtocolSendBypass sendBypass = new ProtocolSendBypass();

    public ProtocolLibMessageHook(JavaPlugin plugin, MessageProcessor messageProcessor, MessageDispatcher messageDispatcher, MessageFormatter messageFormatter) {
        this.plugin = plugin;
        this.messageProcessor = messageProcessor;
        this.messageDispatcher = messageDispatcher;
        this.messageFormatter = messageFormatter;
    }

    public void register() {
        List<PacketType> packetTypes = resolvePacketTypes();
        if (packetTypes.isEmpty()) {
            plugin.getLogger().warning("ProtocolLib is present, but no compatible chat packet types were found.");
            return;
        }

        ProtocolLibrary.getProtocolManager().addPacketListener(
            new PacketAdapter(plugin, ListenerPriority.HIGHEST, packetTypes) {
                @Override
                public void onPacketSending(PacketEvent event) {
                    Player player = event.getPlayer();
                    if (player == null) {
                        return;
                    }

                    UUID uniqueId = player.getUniqueId();
                    // This check comes before any parsing: when consume reports a pending mark for
                    // this player, the packet goes out untouched.
                    if (sendBypass.consume(uniqueId)) {
                        return;
                    }

                    String extractedMessage = extractText(event.getPacket(), event.getPacketType());
                    if (extractedMessage == null || extractedMessage.isEmpty()) {
                        return;
                    }
                    // process runs only for text that needsProcessing accepts, and a result with
                    // no change leaves the original packet alone.
                    if (!messageProcessor.needsProcessing(extractedMessage)) {
                        return;
                    }

                    ProcessedMessage processedMessage = messageProcessor.process(extractedMessage);
                    if (!processedMessage.isChanged()) {
                        return;
                    }

                    // The original packet is cancelled, the bypass is marked with the exact number
                    // of lines, and only then are the lines dispatched, so the player sees only
                    // the processed version.
                    event.setCancelled(true);
                    sendBypass.mark(uniqueId, processedMessage.getLines().size());
                    messageDispatcher.sendToRecipients(Collections.singleton(player), processedMessage.getLines());
                }
            }
        );
        plugin.getLogger().info("ProtocolLib hook enabled for direct system messages.");
    }

    private List<PacketType> resolvePacketTypes() {
        List<PacketType> packetTypes = new ArrayList<PacketType>();
        // CHAT is always listened to, while SYSTEM_CHAT is added only if the loaded ProtocolLib
        // defines it.
        packetTypes.add(PacketType.Play.Server.CHAT);
        addOptionalPacketType(packetTypes, "SYSTEM_CHAT");
        return packetTypes;
    }

    private void addOptionalPacketType(List<PacketType> packetTypes, String fieldName) {
        try {
            // The field is looked up by name through reflection so this runs against ProtocolLib
            // builds that lack it; a missing field throws, the exception is ignored, and the list
            // stays unchanged.
            Field field = PacketType.Play.Server.class.getField(fieldName);
            Object value = field.get(null);
            if (value instanceof PacketType) {
                packetTypes.add((PacketType) value);
            }
        } catch (Exception ignored) {
        }
    }

    private String extractText(PacketContainer packet, PacketType packetType) {
        // CHAT packets pass only when their position value is exactly 1, and an unreadable
        // position also drops them. Other packet types are dropped when their first boolean field
        // is true.
        if (packetType.equals(PacketType.Play.Server.CHAT)) {
            Integer chatPosition = readChatPosition(packet);
            if (chatPosition == null || chatPosition.intValue() != 1) {
                return null;
            }
        } else if (isOverlaySystemMessage(packet)) {
            return null;
        }

        // The first chat component is preferred and converted from JSON to plain text. Otherwise
        // the first string field is used, parsed only if it looks like JSON. With neither, the
        // method returns null.
        StructureModifier<WrappedChatComponent> components = packet.getChatComponents();
        if (components.size() > 0) {
            WrappedChatComponent component = components.readSafely(0);
            if (component != null) {
                return messageFormatter.extractPlainTextFromJson(component.getJson());
            }
        }

        StructureModifier<String> strings = packet.getStrings();
        if (strings.size() > 0) {
            String raw = strings.readSafely(0);
            if (raw == null || raw.isEmpty()) {
                // A null or empty string is returned unchanged, and the listener then ignores the
                // packet.
                return raw;
            }
            if (looksLikeJson(raw)) {
                return messageFormatter.extractPlainTextFromJson(raw);
            }
            return raw;
        }

        return null;
    }

    private Integer readChatPosition(PacketContainer packet) {
        // The first byte field is read first, with the first integer field as the fallback, since
        // the position may be stored as either; the result is null when neither holds a value.
        StructureModifier<Byte> bytes = packet.getBytes();
        if (bytes.size() > 0) {
            Byte value = bytes.readSafely(0);
            if (value != null) {
                return Integer.valueOf(value.intValue());
            }
        }
        StructureModifier<Integer> integers = packet.getIntegers();
        if (integers.size() > 0) {
            Integer value = integers.readSafely(0);
            if (value != null) {
                return value;
            }
        }
        return null;
    }

    private boolean isOverlaySystemMessage(PacketContainer packet) {
        StructureModifier<Boolean> booleans = packet.getBooleans();
        if (booleans.size() > 0) {
            Boolean value = booleans.readSafely(0);
            return Boolean.TRUE.equals(value);
        }
        return false;
    }

    private boolean looksLikeJson(String value) {
        if (value == null) {
            return false;
        }
        String trimmed = value.trim();
        // This is a prefix test after trimming: a leading { or [ is treated as JSON, and anything
        // else is returned as raw text.
        return trimmed.startsWith("{") || trimmed.startsWith("[");
    }
}
