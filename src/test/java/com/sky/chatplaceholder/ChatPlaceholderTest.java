/*
 * Exercises the plugin end to end on a StandInServer whose console and player output all goes into
 * one UTF-8 byte buffer. Each test may first write config.yml into a temporary folder, then
 * enables the plugin from that folder and feeds text commands such as join, broadcast, tell and
 * pluginreload through run. Assertions compare the captured text, where every line starts with the
 * bracketed name of its receiver. The last two tests build ConfigManager and MessageProcessor
 * directly to check config parsing and expansion without the server's send path.
 */
package com.sky.chatplaceholder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedChatComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bukkit.plugin.java.JavaPlugin;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import standin.StandInServer;

public final class ChatPlaceholderTest {

    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    /**
     * Shared by the server's print stream and the tests; run and the packet loop reset it so each
     * check sees only its own output.
     */
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    private StandInServer server;
    private JavaPlugin plugin;

    private void start(String config) throws Exception {
        // With null no file is written, so the plugin creates its default config.yml, as the first
        // test checks; a given config must be in place before enable reads it.
        if (config != null) {
            writeConfig(config);
        }
        // Autoflush and UTF-8 here match the UTF-8 decoding in run, so multi-byte characters such
        // as § compare correctly.
        server = new StandInServer(new PrintStream(output, true, "UTF-8"), true);
        plugin = server.enable(getClass().getClassLoader(), folder.getRoot());
    }

    private void writeConfig(String config) throws Exception {
        File file = new File(folder.getRoot(), "ChatPlaceholder/config.yml");
        // The temporary folder starts empty, so the plugin's subfolder has to exist before the
        // file can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes("UTF-8"));
    }

    private String run(String... lines) throws Exception {
        output.reset();
        for (String line : lines) {
            server.handle(line);
        }
        return output.toString("UTF-8");
    }

    @Test
    public void enablingLeavesConfigAndDocumentationAndRegistersReload() throws Exception {
        start(null);
        assertTrue(new File(folder.getRoot(), "ChatPlaceholder/config.yml").isFile());
        assertTrue(new File(folder.getRoot(), "ChatPlaceholder/documentation.md").isFile());
        assertTrue(plugin.getCommand("pluginreload").getExecutor() instanceof ReloadCommand);
    }

    @Test
    public void broadcastWithTokensReachesPlayersAsComponentsAndConsoleAsLegacyText() throws Exception {
        start(null);
        // Six lines come from both commands together; the fixed indexes break if join or broadcast
        // changes how many lines it prints.
        String[] out = run("join Alice", "broadcast §eSee {discord} {rules}").split("\n");
        assertEquals(6, out.length);
        assertEquals("[console] §eSee §b[Discord]§e §6Rules:§e be kind, no griefing.", out[3]);
        assertTrue(out[2], out[2].startsWith("[Alice] {\"color\":\"yellow\"") && out[2].contains("\"clickEvent\":{\"action\":\"run_command\"")
            && out[2].contains("\"hoverEvent\":{\"action\":\"show_text\""));
    }

    @Test
    public void joinWithPlaceholderIsSentExpandedToPlayersOnly() throws Exception {
        start("settings: {mirror-to-console: false}\nplaceholder: {'{rules}': [one, two]}\n");
        run("join Alice");
        // {rules} gives two lines, each sent to both players, so four lines arrive ordered by
        // expanded line, then by player; the console gets none because mirroring is off.
        assertEquals("[Alice] {\"text\":\"Hi one\"}\n[Bob] {\"text\":\"Hi one\"}\n[Alice] {\"text\":\"Hi two\"}\n[Bob] {\"text\":\"Hi two\"}\n", run("join Bob Hi {rules}"));
    }

    @Test
    public void pluginReloadReadsNewTokens() throws Exception {
        start(null);
        // Written after enable, so the first broadcast still shows {new} literally and only the
        // reload makes it expand to fresh.
        writeConfig("commands: {'{new}': fresh}\n");
        assertEquals("[console] {new}\n", run("broadcast {new}"));
        assertEquals("[console] §aChatPlaceholder config reloaded.\n[console] fresh\n", run("pluginreload", "broadcast {new}"));
    }

    @Test(timeout = 10000)
    public void directMessagesAreExpandedOnceThroughProtocolLib() throws Exception {
        start("settings: {max-expansion-depth: 1}\nplaceholder: {'{rules}': [one, 'two {rules}']}\n");
        run("join Alice");
        // With depth 1 the second line's own {rules} stays literal instead of expanding again.
        assertEquals("[Alice] {\"text\":\"See one\"}\n[Alice] {\"text\":\"See two {rules}\"}\n", run("tell Alice See {rules}"));
        assertEquals("[Alice] {\"text\":\"hello\"}\n", run("tell Alice hello"));

        PacketContainer overlay = new PacketContainer(PacketType.Play.Server.SYSTEM_CHAT);
        overlay.getBooleans().write(0, true);
        PacketContainer otherPosition = new PacketContainer(PacketType.Play.Server.CHAT);
        otherPosition.getIntegers().write(0, 0);
        for (PacketContainer packet : Arrays.asList(overlay, otherPosition)) {
            output.reset();
            packet.getChatComponents().write(0, WrappedChatComponent.fromJson("{\"text\":\"{rules}\"}"));
            server.sendServerPacket(server.getPlayer("Alice"), packet);
            // The expected text keeps {rules} unexpanded, so both packet shapes must pass through
            // the listener untouched.
            assertEquals("[Alice] {\"text\":\"{rules}\"}\n", output.toString("UTF-8"));
        }
    }

    @Test
    public void structuredCommandsAndSettingsAreRead() throws Exception {
        start("settings: {max-expansion-depth: 0, max-expanded-lines: -2}\ncommands:\n"
            + "  '{v}': {value: ' raw ', text: T}\n"
            + "  '{h}': {text: T, hover: 'it''s \\ here', run: /r, url: u}\n"
            + "  '{m}': {text: T, command: /m, suggest: s}\n"
            + "  '{s}': {text: T, suggest: /s, copy: c}\n"
            + "  '{c}': {text: T, copy: c, url: u}\n"
            + "  '{u}': {text: T, url: u}\n"
            + "  '{b}': {text: T, run: ' ', url: u}\n"
            + "  '{e}': {text: '', hover: h}\n"
            + "placeholder: {'{p}': one line}\n");
        ConfigManager config = new ConfigManager(plugin);
        config.reload();
        // Traced: value wins over text and is trimmed; run beats url and wraps hover; command acts
        // as run over suggest; suggest beats copy; copy beats url; a blank run gives plain T with
        // url dropped; empty text stays empty.
        assertEquals("{{v}=raw, {h}=<click:run_command:'/r'><hover:show_text:'it\\'s \\\\ here'>T</hover></click>, {m}=<click:run_command:'/m'>T</click>, "
            + "{s}=<click:suggest_command:'/s'>T</click>, {c}=<click:copy_to_clipboard:'c'>T</click>, {u}=<click:open_url:'u'>T</click>, {b}=T, {e}=}",
            config.getCommands().toString());
        // A single string placeholder is read as a one-element list.
        assertEquals(Collections.singletonList("one line"), config.getPlaceholders().get("{p}"));
        assertEquals(1, config.getMaxExpansionDepth());
        // Depth 0 and line limit -2 both read back as 1.
        assertEquals(1, config.getMaxExpandedLines());
    }

    @Test
    public void processorExpandsDropsAndLimitsLines() throws Exception {
        start("settings: {max-expanded-lines: 3}\ncommands: {'{c}': C}\n"
            + "placeholder: {'{outer}': ['x {inner}'], '{inner}': ['y {c}'], '{none}': [], '{many}': [1, 2, 3, 4]}\n");
        ConfigManager config = new ConfigManager(plugin);
        config.reload();
        MessageProcessor processor = new MessageProcessor(config, new CommandManager(config), new PlaceholderManager(config));
        // Expansion follows {outer} into {inner} and then the {c} command, giving a x y C.
        assertEquals(Collections.singletonList("a x y C"), processor.process("a {outer}").getLines());
        // A placeholder with an empty list drops the message, leaving zero lines.
        assertEquals(Collections.<String>emptyList(), processor.process("a {none}").getLines());
        // Four lines are cut to three by max-expanded-lines.
        assertEquals(Arrays.asList("1", "2", "3"), processor.process("{many}").getLines());
        ProcessedMessage plain = processor.process("plain");
        assertEquals(Collections.singletonList("plain"), plain.getLines());
        assertFalse(plain.isChanged());
    }
}
