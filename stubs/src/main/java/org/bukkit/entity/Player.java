// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.entity;

import java.util.UUID;

import net.md_5.bungee.api.chat.BaseComponent;
import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

    UUID getUniqueId();

    Spigot spigot();

    class Spigot {

        public void sendMessage(BaseComponent... components) {
            throw new UnsupportedOperationException();
        }
    }
}
