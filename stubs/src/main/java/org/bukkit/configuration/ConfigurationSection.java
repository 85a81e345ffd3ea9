// Stand-in for the Minecraft server (Bukkit API).
package org.bukkit.configuration;

import java.util.Set;

public interface ConfigurationSection {

    Set<String> getKeys(boolean deep);

    Object get(String path);

    boolean isSet(String path);

    String getString(String path, String def);

    int getInt(String path, int def);

    boolean getBoolean(String path, boolean def);

    ConfigurationSection getConfigurationSection(String path);
}
