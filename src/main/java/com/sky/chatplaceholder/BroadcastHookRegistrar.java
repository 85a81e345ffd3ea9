/*
 * Hooks the server's broadcast-message event by reflection, so the plugin still loads on servers
 * where that event class is missing. Each broadcast is handled at HIGHEST priority: if its text
 * needs processing and MessageProcessor reports a change, the original broadcast is cancelled. The
 * processed lines then go to the event's recipients through MessageDispatcher. A missing event
 * class is logged at fine level, and any other registration failure is logged as a warning.
 */
package com.sky.chatplaceholder;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.logging.Level;

import org.bukkit.command.CommandSender;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.java.JavaPlugin;

public final class BroadcastHookRegistrar {

    public void register(final JavaPlugin plugin, final MessageProcessor messageProcessor, final MessageDispatcher messageDispatcher) {
        try {
            // Loading the class by name avoids a compile-time link to it; when it is absent, the
            // ClassNotFoundException branch below handles it.
            final Class<?> rawEventClass = Class.forName("org.bukkit.event.server.BroadcastMessageEvent");
            if (!Event.class.isAssignableFrom(rawEventClass)) {
                return;
            }
            // The three methods are looked up once and reused for every event; if any is missing,
            // the generic catch logs it and no listener is registered.
            final Method getMessage = rawEventClass.getMethod("getMessage");
            final Method getRecipients = rawEventClass.getMethod("getRecipients");
            final Method setCancelled = rawEventClass.getMethod("setCancelled", boolean.class);

            // The final true is ignoreCancelled, so broadcasts already cancelled by another
            // listener are skipped; the empty Listener only serves as the registration handle.
            plugin.getServer().getPluginManager().registerEvent(
                asEventClass(rawEventClass),
                new Listener() {
                },
                EventPriority.HIGHEST,
                new EventExecutor() {
                    @Override
                    public void execute(Listener listener, Event event) throws EventException {
                        // This guard ensures the reflective invokes below only run on instances of
                        // the looked-up class.
                        if (!rawEventClass.isInstance(event)) {
                            return;
                        }
                        try {
                            String message = (String) getMessage.invoke(event);
                            // This cheap token check keeps plain broadcasts from being processed;
                            // they, like unchanged results, are left for the server to deliver.
                            if (!messageProcessor.needsProcessing(message)) {
                                return;
                            }
                            ProcessedMessage processed = messageProcessor.process(message);
                            if (!processed.isChanged()) {
                                return;
                            }
                            // Cancelling keeps the server from also sending the original text, so
                            // recipients only see the processed lines.
                            setCancelled.invoke(event, true);
                            messageDispatcher.sendToRecipients(extractRecipients(getRecipients.invoke(event)), processed.getLines());
                        } catch (Exception ex) {
                            // Reflection and processing failures are wrapped so the plugin manager
                            // reports them as event errors.
                            throw new EventException(ex);
                        }
                    }
                },
                plugin,
                true
            );
        } catch (ClassNotFoundException ignored) {
            plugin.getLogger().fine("BroadcastMessageEvent is unavailable on this server version.");
        } catch (Exception ex) {
            plugin.getLogger().log(Level.WARNING, "Не удалось зарегистрировать перехват BroadcastMessageEvent.", ex);
        }
    }

    @SuppressWarnings("unchecked")
    private Class<? extends Event> asEventClass(Class<?> rawClass) {
        // register checks that the class is assignable to Event before this unchecked cast is
        // used.
        return (Class<? extends Event>) rawClass;
    }

    @SuppressWarnings("unchecked")
    private Collection<CommandSender> extractRecipients(Object rawRecipients) {
        List<CommandSender> recipients = new ArrayList<CommandSender>();
        if (!(rawRecipients instanceof Collection<?>)) {
            return recipients;
        }
        for (Object entry : (Collection<?>) rawRecipients) {
            if (entry instanceof CommandSender) {
                recipients.add((CommandSender) entry);
            }
        }
        return recipients;
    }
}
