/*
 * Expands configured command tokens inside a message string, reading the token map from
 * ConfigManager on every call so that a reload takes effect at once.
 */
package com.sky.chatplaceholder;

import java.util.Map;

public final class CommandManager {

    private final ConfigManager configManager;

    public CommandManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public boolean containsCommandToken(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        for (String token : configManager.getCommands().keySet()) {
            if (message.contains(token)) {
                return true;
            }
        }
        return false;
    }

    public String replaceTokens(String message) {
        if (message == null || message.isEmpty()) {
            return "";
        }
        String current = message;
        // Up to the configured number of passes run, each applying every token in config order,
        // and the loop stops after the first pass that changes nothing. With A→"B!" then B→"x",
        // the message "A" becomes "B!" and then "x!" within pass one, and pass two changes
        // nothing. A value that contains its own token, such as A→"AA", doubles on each pass until
        // the cap.
        int limit = Math.max(1, configManager.getMaxExpansionDepth());
        for (int pass = 0; pass < limit; pass++) {
            boolean changed = false;
            for (Map.Entry<String, String> entry : configManager.getCommands().entrySet()) {
                String token = entry.getKey();
                if (current.contains(token)) {
                    current = current.replace(token, entry.getValue());
                    changed = true;
                }
            }
            if (!changed) {
                break;
            }
        }
        return current;
    }
}
