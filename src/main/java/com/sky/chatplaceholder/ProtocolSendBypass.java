/*
 * Keeps a per-UUID count of sends to let through, guarded by the object's lock: mark adds to the
 * count, and consume uses one up and returns false once none remain.
 */
package com.sky.chatplaceholder;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ProtocolSendBypass {

    private final Map<UUID, Integer> remaining = new HashMap<UUID, Integer>();

    public synchronized void mark(UUID uniqueId, int count) {
        if (count <= 0) {
            return;
        }
        Integer current = remaining.get(uniqueId);
        // Marks add up, so mark(id, 2) then mark(id, 1) allows three consumes.
        remaining.put(uniqueId, count + (current == null ? 0 : current.intValue()));
    }

    public synchronized boolean consume(UUID uniqueId) {
        Integer current = remaining.get(uniqueId);
        if (current == null) {
            return false;
        }
        if (current.intValue() <= 1) {
            remaining.remove(uniqueId);
        } else {
            remaining.put(uniqueId, current.intValue() - 1);
        }
        return true;
    }
}
