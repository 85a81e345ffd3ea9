/*
 * Reads the plugin config into immutable snapshots: command tokens mapped to replacement text,
 * placeholder tokens mapped to lists of lines, and three settings. reload swaps in freshly built
 * maps rather than editing the old ones. Callers that hold a map therefore keep a consistent view,
 * while code that calls the getters each time sees the new values. Insertion-ordered maps keep the
 * key order of the config file, and other classes rely on that order when several tokens could
 * apply.
 */
package com.sky.chatplaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.plugin.java.JavaPlugin;

public final class ConfigManager {

    private final JavaPlugin plugin;
    private Map<String, String> commands = Collections.emptyMap();
    private Map<String, List<String>> placeholders = Collections.emptyMap();
    /**
     * These initial values apply only until the first reload, which falls back to the same numbers
     * when the keys are absent.
     */
    private int maxExpansionDepth = 8;
    private int maxExpandedLines = 128;
    private boolean mirrorToConsole = true;

    public ConfigManager(JavaPlugin plugin) {
        this.plugin = plugin;
    }

    public void reload() {
        FileConfiguration config = plugin.getConfig();
        commands = loadCommands(config.getConfigurationSection("commands"));
        placeholders = loadPlaceholders(config.getConfigurationSection("placeholder"));
        // Both limits are clamped to at least 1, so a configured 0 or -3 becomes 1.
        maxExpansionDepth = Math.max(1, config.getInt("settings.max-expansion-depth", 8));
        maxExpandedLines = Math.max(1, config.getInt("settings.max-expanded-lines", 128));
        mirrorToConsole = config.getBoolean("settings.mirror-to-console", true);
    }

    private Map<String, String> loadCommands(ConfigurationSection section) {
        Map<String, String> loaded = new LinkedHashMap<String, String>();
        if (section == null) {
            return Collections.unmodifiableMap(loaded);
        }
        for (String key : section.getKeys(false)) {
            loaded.put(key, parseCommandValue(section, key));
        }
        return Collections.unmodifiableMap(loaded);
    }

    /**
     * A key may hold either a plain string or a nested section; the section form is rendered into
     * a MiniMessage-tagged string.
     */
    private String parseCommandValue(ConfigurationSection section, String key) {
        ConfigurationSection commandSection = section.getConfigurationSection(key);
        if (commandSection != null) {
            return buildStructuredCommand(commandSection);
        }
        return section.getString(key, "");
    }

    /**
     * A non-blank value wins outright. Otherwise text is required, and it is wrapped first in a
     * hover tag and then in a click tag, so the click encloses the hover. Example: text Shop,
     * hover Open, run /shop gives
     * <click:run_command:'/shop'><hover:show_text:'Open'>Shop</hover></click>.
     */
    private String buildStructuredCommand(ConfigurationSection section) {
        String directValue = section.getString("value", "").trim();
        if (!directValue.isEmpty()) {
            return directValue;
        }

        String text = section.getString("text", "");
        if (text.isEmpty()) {
            return "";
        }

        String rendered = text;
        String hover = section.getString("hover", "").trim();
        if (!hover.isEmpty()) {
            rendered = "<hover:show_text:'" + escapeMiniMessageValue(hover) + "'>" + rendered + "</hover>";
        }

        String action = null;
        String payload = null;
        // Only the first key that is set, in the order run, command, suggest, copy, url, is used;
        // a blank payload leaves the text without a click tag.
        if (section.isSet("run")) {
            action = "run_command";
            payload = section.getString("run", "");
        } else if (section.isSet("command")) {
            action = "run_command";
            payload = section.getString("command", "");
        } else if (section.isSet("suggest")) {
            action = "suggest_command";
            payload = section.getString("suggest", "");
        } else if (section.isSet("copy")) {
            action = "copy_to_clipboard";
            payload = section.getString("copy", "");
        } else if (section.isSet("url")) {
            action = "open_url";
            payload = section.getString("url", "");
        }

        if (action != null && payload != null && !payload.trim().isEmpty()) {
            rendered = "<click:" + action + ":'" + escapeMiniMessageValue(payload.trim()) + "'>" + rendered + "</click>";
        }
        return rendered;
    }

    private String escapeMiniMessageValue(String value) {
        // Backslashes are doubled before quotes are escaped, which turns it's into it\'s; escaping
        // quotes first would then double that new backslash and break the quoting.
        return value.replace("\\", "\\\\").replace("'", "\\'");
    }

    private Map<String, List<String>> loadPlaceholders(ConfigurationSection section) {
        Map<String, List<String>> loaded = new LinkedHashMap<String, List<String>>();
        if (section == null) {
            return Collections.unmodifiableMap(loaded);
        }
        for (String key : section.getKeys(false)) {
            List<String> lines = new ArrayList<String>();
            Object rawValue = section.get(key);
            // A list yields one line per element, and null elements become the text null; a scalar
            // yields a single line; a missing value yields an empty list.
            if (rawValue instanceof List<?>) {
                for (Object entry : (List<?>) rawValue) {
                    lines.add(String.valueOf(entry));
                }
            } else if (rawValue != null) {
                lines.add(String.valueOf(rawValue));
            }
            loaded.put(key, Collections.unmodifiableList(lines));
        }
        return Collections.unmodifiableMap(loaded);
    }

    public Map<String, String> getCommands() {
        return commands;
    }

    public Map<String, List<String>> getPlaceholders() {
        return placeholders;
    }

    public int getMaxExpansionDepth() {
        return maxExpansionDepth;
    }

    public int getMaxExpandedLines() {
        return maxExpandedLines;
    }

    public boolean isMirrorToConsole() {
        return mirrorToConsole;
    }
}
