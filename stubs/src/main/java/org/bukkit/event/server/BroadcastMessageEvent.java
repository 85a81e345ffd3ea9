// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.event.server;

import java.util.Set;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;

public class BroadcastMessageEvent extends Event {

    /**
     * Final with no setter, whereas Bukkit lets listeners replace the message.
     */
    private final String message;
    private final Set<CommandSender> recipients;
    private boolean cancelled;

    public BroadcastMessageEvent(String message, Set<CommandSender> recipients) {
        this.message = message;
        this.recipients = recipients;
    }

    public String getMessage() {
        return message;
    }

    public Set<CommandSender> getRecipients() {
        return recipients;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}
