// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;

public class PlayerJoinEvent extends Event {

    private String joinMessage;

    public PlayerJoinEvent(Player player, String joinMessage) {
        // The player is dropped; Bukkit keeps it for getPlayer.
        this.joinMessage = joinMessage;
    }

    public String getJoinMessage() {
        return joinMessage;
    }

    public void setJoinMessage(String joinMessage) {
        this.joinMessage = joinMessage;
    }
}
