/*
 * Handles the reload command: any sender, with any arguments, triggers the plug-in's full reload
 * and gets a green confirmation as legacy text.
 */
package com.sky.chatplaceholder;

import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;

public final class ReloadCommand implements CommandExecutor {

    private final ChatPlaceholderPlugin plugin;
    private final MessageFormatter messageFormatter;

    public ReloadCommand(ChatPlaceholderPlugin plugin, MessageFormatter messageFormatter) {
        this.plugin = plugin;
        this.messageFormatter = messageFormatter;
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        plugin.reloadEverything();
        sender.sendMessage(messageFormatter.toLegacy("<green>ChatPlaceholder config reloaded.</green>"));
        // Returning true keeps Bukkit from showing the command's usage text.
        return true;
    }
}
