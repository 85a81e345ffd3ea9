/*
 * Copies the bundled documentation.md into the plug-in's data folder only when no copy is there
 * yet, so an edited copy is never overwritten.
 */
package com.sky.chatplaceholder;

import java.io.File;

import org.bukkit.plugin.java.JavaPlugin;

public final class DocumentationManager {

    private static final String DOCUMENTATION_FILE = "documentation.md";

    private final JavaPlugin plugin;

    public DocumentationManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void saveDefaults() {
        if (!new File(plugin.getDataFolder(), DOCUMENTATION_FILE).exists()) {
            plugin.saveResource(DOCUMENTATION_FILE, false);
        }
    }
}
