// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.configuration.file;

import java.util.Map;

import org.bukkit.configuration.MemorySection;

public abstract class FileConfiguration extends MemorySection {

    protected FileConfiguration(Map<?, ?> values) {
        super(values);
    }
}
