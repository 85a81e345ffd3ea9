// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.Plugin;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.error.YAMLException;

public abstract class JavaPlugin implements Plugin {

    private final Map<String, PluginCommand> commands = new HashMap<String, PluginCommand>();
    private Server server;
    private Logger logger;
    private File dataFolder;
    private FileConfiguration config;
    private boolean enabled;

    public final void enable(Server server, Map<?, ?> description, File pluginsFolder) {
        String name = String.valueOf(description.get("name"));
        this.server = server;
        this.logger = Logger.getLogger(name);
        this.dataFolder = new File(pluginsFolder, name);
        Object declared = description.get("commands");
        if (declared instanceof Map<?, ?>) {
            for (Object label : ((Map<?, ?>) declared).keySet()) {
                commands.put(String.valueOf(label), new PluginCommand());
            }
        }
        enabled = true;
        onEnable();
    }

    public void onEnable() {
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        return commands.get(name);
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    /**
     * No jar defaults are attached and a missing file is logged as severe, while Bukkit ignores a
     * missing config.yml and sets the jar's config.yml as defaults.
     */
    public void reloadConfig() {
        Map<?, ?> values = Collections.emptyMap();
        try (Reader reader = Files.newBufferedReader(new File(dataFolder, "config.yml").toPath())) {
            Object loaded = new Yaml().load(reader);
            if (loaded instanceof Map<?, ?>) {
                values = (Map<?, ?>) loaded;
            }
        } catch (IOException | YAMLException ex) {
            logger.log(Level.SEVERE, "Cannot load config.yml", ex);
        }
        config = new FileConfiguration(values) {
        };
    }

    public void saveDefaultConfig() {
        saveResource("config.yml", false);
    }

    public void saveResource(String resourcePath, boolean replace) {
        File target = new File(dataFolder, resourcePath);
        target.getParentFile().mkdirs();
        try (InputStream in = getClass().getClassLoader().getResourceAsStream(resourcePath)) {
            // An existing file is kept without Bukkit's warning, and a missing resource fails in
            // Files.copy with a null stream rather than with Bukkit's IllegalArgumentException.
            if (replace || !target.exists()) {
                Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
        } catch (IOException ex) {
            logger.log(Level.SEVERE, "Could not save " + resourcePath, ex);
        }
    }
}
