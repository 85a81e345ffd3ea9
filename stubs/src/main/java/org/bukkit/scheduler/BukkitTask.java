// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.scheduler;

public interface BukkitTask {
}
