/*
 * Delivers already processed lines to senders, trying the rich sender for players and falling back
 * to the plain path otherwise, with delivery run on the server's main thread. broadcastToServer
 * builds its recipient set from online players plus, when configured, the console, and then uses
 * the same path as targeted sends.
 */
package com.sky.chatplaceholder;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

public final class MessageDispatcher {

    private final JavaPlugin plugin;
    private final ConfigManager configManager;
    private final MessageFormatter messageFormatter;
    private final ReflectiveRichMessageSender richMessageSender;

    public MessageDispatcher(JavaPlugin plugin, ConfigManager configManager, MessageFormatter messageFormatter, ReflectiveRichMessageSender richMessageSender) {
        this.plugin = plugin;
        this.configManager = configManager;
        this.messageFormatter = messageFormatter;
        this.richMessageSender = richMessageSender;
    }

    public void sendToRecipients(Collection<? extends CommandSender> recipients, final List<String> lines) {
        if (recipients == null || recipients.isEmpty() || lines == null || lines.isEmpty()) {
            return;
        }
        // The set drops duplicate recipients while keeping their order, so no sender receives a
        // line twice.
        final LinkedHashSet<CommandSender> uniqueRecipients = new LinkedHashSet<CommandSender>(recipients);
        Runnable delivery = new Runnable() {
            @Override
            public void run() {
                // Delivery is line-major: every recipient gets line one before anyone gets line
                // two.
                for (String line : lines) {
                    for (CommandSender recipient : uniqueRecipients) {
                        if (recipient instanceof Player) {
                            Player player = (Player) recipient;
                            // A false return from the rich sender falls through to the fallback,
                            // and non-player senders always take the fallback.
                            if (richMessageSender.send(player, line)) {
                                continue;
                            }
                        }
                        richMessageSender.sendFallback(recipient, line);
                    }
                }
            }
        };

        // Because the Bukkit API is meant to be used from the main thread, calls from other
        // threads queue the delivery with the scheduler; on the main thread it runs immediately,
        // before this method returns.
        if (Bukkit.isPrimaryThread()) {
            delivery.run();
            return;
        }
        Bukkit.getScheduler().runTask(plugin, delivery);
    }

    public void broadcastToServer(List<String> lines) {
        LinkedHashSet<CommandSender> recipients = new LinkedHashSet<CommandSender>();
        for (Player player : Bukkit.getOnlinePlayers()) {
            recipients.add(player);
        }
        if (configManager.isMirrorToConsole()) {
            recipients.add(Bukkit.getConsoleSender());
        }
        sendToRecipients(recipients, lines);
    }
}
