/*
 * Integration tests that load the packaged plugin jar through a real SimplePluginManager on a
 * mocked Server, then drive it with synthetic chat and command events. Before each test a fresh
 * config with a custom write message is written and the plugin is enabled; after each test it is
 * disabled. Checks use log lines, messages to mocked players and event cancellation.
 */
package me.Mario_52;

import static org.junit.Assert.*;
import static org.mockito.Mockito.*;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.logging.Logger;

import org.bukkit.*;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.player.*;
import org.bukkit.plugin.*;
import org.bukkit.plugin.java.JavaPluginLoader;
import org.junit.*;

/** Loads the packaged jar as the server does. */
public class MuteIT {

	static final Server server = mock(Server.class);
	static final Logger log = spy(Logger.getLogger("server"));
	static {
		when(server.getLogger()).thenReturn(log);
		when(server.getWarningState()).thenReturn(Warning.WarningState.OFF);
		Bukkit.setServer(server);
	}

	SimpleCommandMap commands = new SimpleCommandMap(server);
	SimplePluginManager pm = new SimplePluginManager(server, commands);
	File config = new File("target/Mute/config.yml");
	Plugin plugin;
	Player admin = player("Mute.mute", "Mute.Write");

	@Before
	public void enable() throws Exception {
		// The shared spy keeps earlier tests' calls, so it is cleared for each verify to see only
		// this test.
		clearInvocations(log);
		config.getParentFile().mkdir();
		// Written before loading, so the plugin starts from this message; enableWritesConfig
		// expects the command-mute default added beside it.
		Files.write(config.toPath(), "mute: {write-message: '&aQuiet'}".getBytes());
		when(server.getPluginManager()).thenReturn(pm);
		pm.registerInterface(JavaPluginLoader.class);
		plugin = pm.loadPlugin(new File("target/Mute-1.0.jar"));
		pm.enablePlugin(plugin);
	}

	@After
	public void disable() {
		pm.disablePlugin(plugin);
	}

	Player player(String... permissions) {
		Player p = mock(Player.class);
		// Any permission not listed stays false, the mock default.
		for (String permission : permissions) when(p.hasPermission(permission)).thenReturn(true);
		return p;
	}

	boolean chat(Player p) {
		PlayerChatEvent e = new PlayerChatEvent(p, "hi", "%s %s", new HashSet<>());
		pm.callEvent(e);
		return !e.isCancelled();
	}

	boolean type(Player p, String line) {
		PlayerCommandPreprocessEvent e = new PlayerCommandPreprocessEvent(p, "/" + line, new HashSet<>());
		pm.callEvent(e);
		// Dispatch runs only if no listener cancelled the preprocess event; false also means the
		// command went unhandled.
		return !e.isCancelled() && commands.dispatch(p, line);
	}

	@Test
	public void enableWritesConfig() {
		verify(log).info("[Mute] Mute v.1.0 loaded");
		YamlConfiguration cfg = YamlConfiguration.loadConfiguration(config);
		assertEquals("&aQuiet", cfg.getString("mute.write-message"));
		assertEquals("true", cfg.getString("command-mute.enabled"));
	}

	@Test
	public void muteSwitches() {
		Player other = player("Mute.Write");
		type(admin, "mute");
		verify(admin).sendMessage("§4Chat disabled!");
		// Without Mute.mute this call must not toggle, so the admin's next call turns chat back
		// on.
		type(other, "mute");
		type(admin, "mute");
		verify(admin).sendMessage("§4Chat enabled!");
		verify(other, never()).sendMessage(anyString());
	}

	@Test
	public void chatIsMuted() {
		Player other = player();
		assertTrue(chat(other));
		type(admin, "mute");
		assertTrue(chat(admin));
		assertFalse(chat(other));
		// The configured message arrives with the & colour code turned into §.
		verify(other).sendMessage("§aQuiet");
	}

	@Test
	public void commandsAreMuted() {
		Player other = player();
		type(admin, "mute");
		assertFalse(type(other, "mute"));
		verify(other).sendMessage("§cCommands are muted.");
		// Changed in memory only; the next assertion expects it to apply without a reload.
		plugin.getConfig().set("command-mute.enabled", false);
		assertTrue(type(other, "mute"));
	}

	@Test
	public void disableLogs() {
		pm.disablePlugin(plugin);
		verify(log).info("[Mute] Mute v.1.0 disabled");
	}
}
