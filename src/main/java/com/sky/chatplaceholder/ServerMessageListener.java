/*
 * Replaces join and quit messages that the processor changes: the event's own message is cleared
 * and the processed lines are broadcast instead. Both handlers run at HIGHEST priority, after
 * listeners at lower priorities have set the message. A message that needs no processing, or whose
 * processing changes nothing, is left for the server to send.
 */
package com.sky.chatplaceholder;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;

public final class ServerMessageListener implements Listener {

    private final MessageProcessor messageProcessor;
    private final MessageDispatcher messageDispatcher;

    public ServerMessageListener(MessageProcessor messageProcessor, MessageDispatcher messageDispatcher) {
        this.messageProcessor = messageProcessor;
        this.messageDispatcher = messageDispatcher;
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onJoin(PlayerJoinEvent event) {
        ProcessedMessage processed = processChanged(event.getJoinMessage());
        if (processed != null) {
            // Clearing the message keeps the server from also announcing the original text.
            event.setJoinMessage(null);
            messageDispatcher.broadcastToServer(processed.getLines());
        }
    }

    @EventHandler(priority = EventPriority.HIGHEST)
    public void onQuit(PlayerQuitEvent event) {
        ProcessedMessage processed = processChanged(event.getQuitMessage());
        if (processed != null) {
            event.setQuitMessage(null);
            messageDispatcher.broadcastToServer(processed.getLines());
        }
    }

    /**
     * A null result means the event's message is kept as it is.
     */
    private ProcessedMessage processChanged(String message) {
        if (!messageProcessor.needsProcessing(message)) {
            return null;
        }
        ProcessedMessage processed = messageProcessor.process(message);
        return processed.isChanged() ? processed : null;
    }
}
