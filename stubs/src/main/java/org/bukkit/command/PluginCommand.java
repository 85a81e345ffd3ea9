// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.command;

public final class PluginCommand extends Command {

    private CommandExecutor executor;

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public CommandExecutor getExecutor() {
        return executor;
    }

    @Override
    public boolean execute(CommandSender sender, String label, String[] args) {
        // Skips Bukkit's enabled, permission and usage-on-false handling.
        return executor != null && executor.onCommand(sender, this, label, args);
    }
}
