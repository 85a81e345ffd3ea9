/*
 * Expands a message by replacing command tokens, then repeatedly splitting each line on its first
 * placeholder into one line per placeholder value. Expansion runs in rounds, bounded by a
 * configured depth and by a configured line cap. A last pass replaces command tokens again. The
 * result records whether the output differs from the input, and needsProcessing serves as a cheap
 * pre-check before process.
 */
package com.sky.chatplaceholder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class MessageProcessor {

    private final ConfigManager configManager;
    private final CommandManager commandManager;
    private final PlaceholderManager placeholderManager;

    public MessageProcessor(ConfigManager configManager, CommandManager commandManager, PlaceholderManager placeholderManager) {
        this.configManager = configManager;
        this.commandManager = commandManager;
        this.placeholderManager = placeholderManager;
    }

    public boolean needsProcessing(String message) {
        return commandManager.containsCommandToken(message) || placeholderManager.containsPlaceholderToken(message);
    }

    public ProcessedMessage process(String message) {
        if (message == null) {
            return new ProcessedMessage(Collections.<String>emptyList(), false);
        }

        List<String> currentLines = new ArrayList<String>();
        currentLines.add(message);
        boolean changed = false;

        int maxDepth = configManager.getMaxExpansionDepth();
        int maxLines = configManager.getMaxExpandedLines();

        // For example, "Hi %x%" with x giving [a, b] becomes ["Hi a", "Hi b"] in round 0, and
        // round 1 finds no placeholder and stops. With maxDepth 0 the loop is skipped entirely.
        for (int depth = 0; depth < maxDepth; depth++) {
            boolean expanded = false;
            List<String> nextLines = new ArrayList<String>();
            for (String currentLine : currentLines) {
                String replacedCommands = commandManager.replaceTokens(currentLine);
                if (!replacedCommands.equals(currentLine)) {
                    changed = true;
                }

                PlaceholderManager.PlaceholderMatch match = placeholderManager.findFirstMatch(replacedCommands);
                if (match == null) {
                    nextLines.add(replacedCommands);
                    continue;
                }

                expanded = true;
                changed = true;
                // A placeholder with no values drops its line entirely; if every line is dropped,
                // the output is empty but still marked changed.
                if (match.getLines().isEmpty()) {
                    continue;
                }

                for (String replacement : match.getLines()) {
                    // String.replace swaps every occurrence of the token in the line, not only the
                    // first one.
                    nextLines.add(replacedCommands.replace(match.getToken(), replacement));
                    // With maxLines 3 and two lines of two values each, the first line adds 2
                    // lines and the second adds 1 before the break; all later input lines are
                    // discarded.
                    if (nextLines.size() >= maxLines) {
                        break;
                    }
                }

                if (nextLines.size() >= maxLines) {
                    break;
                }
            }

            currentLines = nextLines;
            // Tokens still present when maxDepth runs out stay in the text unexpanded.
            if (!expanded || currentLines.isEmpty() || currentLines.size() >= maxLines) {
                break;
            }
        }

        List<String> finalLines = new ArrayList<String>(currentLines.size());
        // This pass replaces command tokens that placeholder values introduced after the last
        // round's command replacement.
        for (String line : currentLines) {
            String fullyReplaced = commandManager.replaceTokens(line);
            if (!fullyReplaced.equals(line)) {
                changed = true;
            }
            finalLines.add(fullyReplaced);
        }

        // Any output other than exactly the single original line, including an empty list, counts
        // as changed.
        if (finalLines.size() != 1 || !finalLines.get(0).equals(message)) {
            changed = true;
        }

        return new ProcessedMessage(finalLines, changed);
    }
}
