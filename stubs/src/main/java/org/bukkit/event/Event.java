// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.event;

public abstract class Event {
}
