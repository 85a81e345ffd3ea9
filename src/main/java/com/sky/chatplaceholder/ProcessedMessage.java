/*
 * Holds the result of message processing: the output lines and whether anything was replaced; a
 * null list becomes an empty one.
 */
package com.sky.chatplaceholder;

import java.util.Collections;
import java.util.List;

public final class ProcessedMessage {

    private final List<String> lines;
    private final boolean changed;

    public ProcessedMessage(List<String> lines, boolean changed) {
        // unmodifiableList is a read-only view, not a copy, so the caller's list still backs it.
        this.lines = lines == null ? Collections.<String>emptyList() : Collections.unmodifiableList(lines);
        this.changed = changed;
    }

    public List<String> getLines() {
        return lines;
    }

    public boolean isChanged() {
        return changed;
    }
}
