// Stand-in for ProtocolLib.
package com.comphenix.protocol;

public class ProtocolLibrary {

    private static ProtocolManager protocolManager;

    public static void init(ProtocolManager manager) {
        protocolManager = manager;
    }

    public static ProtocolManager getProtocolManager() {
        return protocolManager;
    }
}
