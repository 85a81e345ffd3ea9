/*
 * Sends formatted lines to a player as Spigot chat components reached through reflection, and to
 * any recipient as legacy text through sendFallback. The constructor looks up the BungeeCord parse
 * method, Player.spigot() and the sendMessage that takes parse's return type; any failed lookup
 * leaves sendComponents null, so send then returns false at once. A lookup or send failure is
 * logged as a warning only the first time.
 */
package com.sky.chatplaceholder;

import java.lang.reflect.Method;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

public final class ReflectiveRichMessageSender {

    private final MessageFormatter messageFormatter;
    private final Logger logger;
    private Method parseComponents;
    private Method spigot;
    private Method sendComponents;
    private boolean failureLogged;

    public ReflectiveRichMessageSender(MessageFormatter messageFormatter, Logger logger) {
        this.messageFormatter = messageFormatter;
        this.logger = logger;
        try {
            parseComponents = Class.forName("net.md_5.bungee.chat.ComponentSerializer").getMethod("parse", String.class);
            spigot = Player.class.getMethod("spigot");
            sendComponents = spigot.getReturnType().getMethod("sendMessage", parseComponents.getReturnType());
        } catch (Exception ex) {
            logFailure(ex);
        }
    }

    public boolean send(Player player, String line) {
        if (sendComponents == null) {
            return false;
        }
        try {
            // The line becomes Adventure JSON, which the BungeeCord serializer parses into its own
            // component type for the Spigot sender.
            Object components = parseComponents.invoke(null, messageFormatter.toJson(line));
            sendComponents.invoke(spigot.invoke(player), components);
            return true;
        } catch (Exception ex) {
            logFailure(ex);
            return false;
        }
    }

    public void sendFallback(CommandSender recipient, String line) {
        recipient.sendMessage(messageFormatter.toLegacy(line));
    }

    private void logFailure(Exception ex) {
        if (!failureLogged) {
            failureLogged = true;
            logger.log(Level.WARNING, "Spigot chat components are unavailable, sending legacy text.", ex);
        }
    }
}
