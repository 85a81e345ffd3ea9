/*
 * Starts the plugin by writing default files, loading configuration into one shared ConfigManager,
 * and then building the processing and delivery objects that every hook shares. A Bukkit listener
 * and a broadcast hook are always registered, while the ProtocolLib packet hook is added only when
 * that plugin is present and enabled. The command, placeholder, processor and dispatcher objects
 * all hold the same ConfigManager, so reloadEverything refreshes them in place without rebuilding
 * or re-registering anything.
 */
package com.sky.chatplaceholder;

import java.util.logging.Level;

import org.bukkit.Bukkit;
import org.bukkit.command.PluginCommand;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.java.JavaPlugin;

public final class ChatPlaceholderPlugin extends JavaPlugin {

    private ConfigManager configManager;
    /**
     * Kept as a field because the reload command and the reflectively created ProtocolLib hook
     * both receive this same formatter instance.
     */
    private MessageFormatter messageFormatter;

    @Override
    public void onEnable() {
        // Runs first so the config file exists on disk before ConfigManager.reload reads it below.
        saveDefaultConfig();
        new DocumentationManager(this).saveDefaults();

        configManager = new ConfigManager(this);
        configManager.reload();

        CommandManager commandManager = new CommandManager(configManager);
        PlaceholderManager placeholderManager = new PlaceholderManager(configManager);
        MessageProcessor messageProcessor = new MessageProcessor(configManager, commandManager, placeholderManager);
        messageFormatter = new MessageFormatter(getLogger());
        ReflectiveRichMessageSender richMessageSender = new ReflectiveRichMessageSender(messageFormatter, getLogger());
        MessageDispatcher messageDispatcher = new MessageDispatcher(this, configManager, messageFormatter, richMessageSender);

        getServer().getPluginManager().registerEvents(new ServerMessageListener(messageProcessor, messageDispatcher), this);
        new BroadcastHookRegistrar().register(this, messageProcessor, messageDispatcher);
        enableOptionalProtocolLibHook(messageProcessor, messageDispatcher);

        PluginCommand reloadCommand = getCommand("pluginreload");
        if (reloadCommand != null) {
            reloadCommand.setExecutor(new ReloadCommand(this, messageFormatter));
        } else {
            getLogger().warning("Команда pluginreload не найдена в plugin.yml.");
        }

        getLogger().info("Loaded " + configManager.getCommands().size() + " command replacements and " + configManager.getPlaceholders().size() + " placeholders.");
    }

    public void reloadEverything() {
        // reloadConfig re-reads the file from disk; without it, configManager.reload would rebuild
        // its maps from the cached copy that getConfig returns.
        reloadConfig();
        configManager.reload();
    }

    private void enableOptionalProtocolLibHook(MessageProcessor messageProcessor, MessageDispatcher messageDispatcher) {
        Plugin protocolLib = Bukkit.getPluginManager().getPlugin("ProtocolLib");
        if (protocolLib == null) {
            getLogger().info("ProtocolLib not found. Direct player sendMessage interception is unavailable.");
            return;
        }
        if (!protocolLib.isEnabled()) {
            getLogger().warning("ProtocolLib is installed but not enabled. Skipping direct message interception.");
            return;
        }
        try {
            // Loaded by name so the hook class, which refers to ProtocolLib types, is only linked
            // after the checks above confirm that ProtocolLib is enabled.
            Class<?> hookClass = Class.forName("com.sky.chatplaceholder.ProtocolLibMessageHook");
            Object hook = hookClass
                .getConstructor(JavaPlugin.class, MessageProcessor.class, MessageDispatcher.class, MessageFormatter.class)
                .newInstance(this, messageProcessor, messageDispatcher, messageFormatter);
            hookClass.getMethod("register").invoke(hook);
        } catch (Throwable throwable) {
            getLogger().log(Level.WARNING, "Failed to enable ProtocolLib hook. Base placeholder handling will remain active.", throwable);
        }
    }
}
