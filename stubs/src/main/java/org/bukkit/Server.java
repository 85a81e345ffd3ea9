// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

public interface Server {

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    boolean isPrimaryThread();

    Collection<? extends Player> getOnlinePlayers();

    ConsoleCommandSender getConsoleSender();
}
