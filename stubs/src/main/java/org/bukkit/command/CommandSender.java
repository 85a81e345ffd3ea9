// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.command;

public interface CommandSender {

    void sendMessage(String message);
}
