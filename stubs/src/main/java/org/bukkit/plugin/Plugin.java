// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin;

public interface Plugin {

    boolean isEnabled();
}
