/*
 * Finds configured placeholder tokens in a message, reading the current map from ConfigManager on
 * each call. containsPlaceholderToken gives a yes/no answer. findFirstMatch picks the token that
 * appears earliest and returns it together with its configured lines.
 */
package com.sky.chatplaceholder;

import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PlaceholderManager {

    private final ConfigManager configManager;

    public PlaceholderManager(ConfigManager configManager) {
        this.configManager = configManager;
    }

    public boolean containsPlaceholderToken(String message) {
        if (message == null || message.isEmpty()) {
            return false;
        }
        for (String token : configManager.getPlaceholders().keySet()) {
            if (message.contains(token)) {
                return true;
            }
        }
        return false;
    }

    public PlaceholderMatch findFirstMatch(String message) {
        if (message == null || message.isEmpty()) {
            return null;
        }

        int earliestIndex = Integer.MAX_VALUE;
        PlaceholderMatch bestMatch = null;

        for (Map.Entry<String, List<String>> entry : configManager.getPlaceholders().entrySet()) {
            int index = message.indexOf(entry.getKey());
            // The strict less-than keeps the first configured token on a tie, so if both %p and
            // %pl start at index 0, whichever is listed first wins. For the message x {b} {a}, the
            // result is {b} at index 2 rather than {a} at 6.
            if (index >= 0 && index < earliestIndex) {
                earliestIndex = index;
                bestMatch = new PlaceholderMatch(entry.getKey(), entry.getValue());
            }
        }

        return bestMatch;
    }

    public static final class PlaceholderMatch {

        private final String token;
        private final List<String> lines;

        private PlaceholderMatch(String token, List<String> lines) {
            this.token = token;
            // A null list becomes an empty one, so getLines never returns null.
            this.lines = lines == null ? Collections.<String>emptyList() : lines;
        }

        public String getToken() {
            return token;
        }

        public List<String> getLines() {
            return lines;
        }
    }
}
