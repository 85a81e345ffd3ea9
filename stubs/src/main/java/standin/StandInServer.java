// Stand-in for the Minecraft server and ProtocolLib's packet pipeline: loads a plug-in jar and runs console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.UUID;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.logging.Level;
import java.util.logging.Logger;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.events.PacketListener;
import com.comphenix.protocol.wrappers.WrappedChatComponent;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.api.chat.TextComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import org.bukkit.Bukkit;
import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventException;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.server.BroadcastMessageEvent;
import org.bukkit.plugin.EventExecutor;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;
import org.yaml.snakeyaml.Yaml;

public final class StandInServer implements Server, PluginManager, BukkitScheduler, ProtocolManager {

    private final PrintStream out;
    private final Thread primaryThread = Thread.currentThread();
    private final Logger logger = Logger.getLogger("Server");
    private final Map<String, Plugin> plugins = new LinkedHashMap<String, Plugin>();
    private final Map<String, StandInPlayer> players = new LinkedHashMap<String, StandInPlayer>();
    private final List<EventExecutor> executors = new ArrayList<EventExecutor>();
    private final List<PacketListener> packetListeners = new ArrayList<PacketListener>();
    private final Queue<Runnable> tasks = new ArrayDeque<Runnable>();
    private final ConsoleCommandSender console = new ConsoleCommandSender() {
        @Override
        public void sendMessage(String message) {
            out.println("[console] " + message);
        }
    };

    public StandInServer(PrintStream out, boolean withProtocolLib) {
        this.out = out;
        Bukkit.setServer(this);
        if (withProtocolLib) {
            plugins.put("ProtocolLib", new Plugin() {
                @Override
                public boolean isEnabled() {
                    return true;
                }
            });
            ProtocolLibrary.init(this);
        }
    }

    /** Arguments: PLUGIN.jar [--no-protocollib]; then console lines on standard input. */
    public static void main(String[] args) throws Exception {
        System.setProperty("java.util.logging.SimpleFormatter.format", "[%3$s] %4$s: %5$s%6$s%n");
        StandInServer server = new StandInServer(new PrintStream(System.out, true, "UTF-8"), args.length < 2 || !args[1].equals("--no-protocollib"));
        server.enable(new URLClassLoader(new URL[] {new File(args[0]).toURI().toURL()}, StandInServer.class.getClassLoader()), new File("plugins"));
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            server.handle(line);
        }
    }

    /** Loads the plug-in that plugin.yml names in this class loader and enables it with its folder in pluginsFolder. */
    public JavaPlugin enable(ClassLoader loader, File pluginsFolder) throws Exception {
        Map<?, ?> description = new Yaml().load(loader.getResourceAsStream("plugin.yml"));
        JavaPlugin plugin = (JavaPlugin) Class.forName(String.valueOf(description.get("main")), true, loader).newInstance();
        plugins.put(String.valueOf(description.get("name")), plugin);
        plugin.enable(this, description, pluginsFolder);
        return plugin;
    }

    /** Runs one console line, then the tasks it queued. */
    public void handle(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        String[] target = rest.split(" ", 2);
        String text = target.length > 1 ? target[1] : null;
        StandInPlayer player = players.get(target[0]);
        if (words[0].equals("join")) {
            player = new StandInPlayer(target[0]);
            players.put(target[0], player);
            PlayerJoinEvent event = new PlayerJoinEvent(player, text != null ? text : "§e" + target[0] + " joined the game");
            callEvent(event);
            announce(event.getJoinMessage());
        } else if (words[0].equals("broadcast")) {
            BroadcastMessageEvent event = new BroadcastMessageEvent(rest, new LinkedHashSet<CommandSender>(players.values()));
            event.getRecipients().add(console);
            callEvent(event);
            if (!event.isCancelled()) {
                for (CommandSender recipient : event.getRecipients()) {
                    recipient.sendMessage(event.getMessage());
                }
            }
        } else if ((words[0].equals("quit") || words[0].equals("tell")) && player == null) {
            console.sendMessage("No player named " + target[0] + " is online.");
        } else if (words[0].equals("quit")) {
            PlayerQuitEvent event = new PlayerQuitEvent(player, text != null ? text : "§e" + target[0] + " left the game");
            callEvent(event);
            announce(event.getQuitMessage());
            players.remove(target[0]);
        } else if (words[0].equals("tell")) {
            player.sendMessage(text != null ? text : "");
        } else if (!words[0].isEmpty()) {
            runCommand(words[0], rest.isEmpty() ? new String[0] : rest.split(" "));
        }
        while (!tasks.isEmpty()) {
            tasks.poll().run();
        }
    }

    /**
     * The first plug-in in load order that declares the label runs it, with no alias or permission
     * checks, and a false result shows no usage text, unlike Bukkit.
     */
    private void runCommand(String label, String[] args) {
        for (Plugin plugin : plugins.values()) {
            PluginCommand command = plugin instanceof JavaPlugin ? ((JavaPlugin) plugin).getCommand(label) : null;
            if (command != null) {
                command.execute(console, label, args);
                return;
            }
        }
        console.sendMessage("Unknown command: " + label);
    }

    private void announce(String message) {
        if (message == null) {
            return;
        }
        for (StandInPlayer player : players.values()) {
            player.sendMessage(message);
        }
        console.sendMessage(message);
    }

    private void callEvent(Event event) {
        for (EventExecutor executor : executors) {
            try {
                executor.execute(null, event);
            } catch (EventException ex) {
                logger.log(Level.SEVERE, "Could not pass " + event.getClass().getSimpleName() + " to a listener", ex);
            }
        }
    }

    public StandInPlayer getPlayer(String name) {
        return players.get(name);
    }

    /** A packet on its way to a player: the packet listeners of its type see it first, and a cancelled one is not delivered. */
    public void sendServerPacket(StandInPlayer player, PacketContainer packet) {
        PacketEvent event = new PacketEvent(packet, player);
        // Packet listeners run in registration order, not by ListenerPriority as in ProtocolLib,
        // and only the first chat component is printed.
        for (PacketListener listener : packetListeners) {
            if (((PacketAdapter) listener).listensTo(packet.getType())) {
                listener.onPacketSending(event);
            }
        }
        if (!event.isCancelled()) {
            out.println("[" + player.getName() + "] " + packet.getChatComponents().readSafely(0).getJson());
        }
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return this;
    }

    @Override
    public boolean isPrimaryThread() {
        // The primary thread is whichever thread constructed this server.
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return players.values();
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void registerEvents(final Listener listener, Plugin plugin) {
        // getMethods finds only public handlers, while Bukkit also registers non-public ones
        // declared on the listener class.
        for (final Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.getParameterTypes().length != 1) {
                continue;
            }
            registerEvent(method.getParameterTypes()[0].asSubclass(Event.class), listener, handler.priority(), new EventExecutor() {
                @Override
                public void execute(Listener target, Event event) throws EventException {
                    try {
                        method.invoke(target, event);
                    } catch (Exception ex) {
                        throw new EventException(ex);
                    }
                }
            }, plugin, false);
        }
    }

    @Override
    public void registerEvent(final Class<? extends Event> type, final Listener listener, EventPriority priority, final EventExecutor executor, Plugin plugin, boolean ignoreCancelled) {
        // Priority and ignoreCancelled are dropped: handlers run in registration order and also
        // see cancelled events, whereas Bukkit sorts them by priority and can skip cancelled
        // events.
        executors.add(new EventExecutor() {
            @Override
            public void execute(Listener ignored, Event event) throws EventException {
                if (type.isInstance(event)) {
                    executor.execute(listener, event);
                }
            }
        });
    }

    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        // Queued tasks run at the end of the console line that queued them, not on the next server
        // tick as in Bukkit.
        tasks.add(task);
        return new BukkitTask() {
        };
    }

    @Override
    public void addPacketListener(PacketListener listener) {
        packetListeners.add(listener);
    }

    /** An online player, whose chat goes out as SYSTEM_CHAT packets. */
    public final class StandInPlayer implements Player {

        private final String name;
        private final UUID uniqueId = UUID.randomUUID();

        StandInPlayer(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return uniqueId;
        }

        @Override
        public void sendMessage(String message) {
            sendSystemChat(ComponentSerializer.toString(TextComponent.fromLegacyText(message)));
        }

        @Override
        public Spigot spigot() {
            return new Spigot() {
                @Override
                public void sendMessage(BaseComponent... components) {
                    sendSystemChat(ComponentSerializer.toString(components));
                }
            };
        }

        private void sendSystemChat(String json) {
            PacketContainer packet = new PacketContainer(PacketType.Play.Server.SYSTEM_CHAT);
            packet.getChatComponents().write(0, WrappedChatComponent.fromJson(json));
            packet.getBooleans().write(0, false);
            sendServerPacket(this, packet);
        }
    }
}
