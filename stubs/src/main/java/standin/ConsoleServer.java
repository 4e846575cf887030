/*
 * Stand-in for the Bukkit server (stubs/), not a Minecraft server: started in a server folder, it
 * loads each plugins/*.jar by its plugin.yml (data folder plugins/<name>/, main class built, then
 * onEnable), then reads console lines from standard input:
 *   join <name> [op] [permission ...]   a player from 127.0.0.1 joins
 *   <name> /<command> [args ...]        that online player runs a command
 *   /<command> [args ...]               the console runs a command
 *   stop                                onDisable for every enabled plug-in, then the end
 * Every message a player or the console is sent, every broadcast and every kick is printed as a line.
 */
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarFile;

import org.bukkit.Server;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class ConsoleServer implements Server, PluginManager {

	private final File folder;
	private final List<JavaPlugin> enabled = new ArrayList<>();
	private final Map<Listener, Plugin> listeners = new LinkedHashMap<>();
	private final Map<String, Player> online = new LinkedHashMap<>();
	private final CommandSender console = new Sender("CONSOLE", true, null);

	public ConsoleServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws IOException {
		ConsoleServer server = new ConsoleServer(new File("."));
		server.start();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line = in.readLine(); line != null && !line.trim().equals("stop"); line = in.readLine()) {
			server.run(line);
		}
		server.stop();
	}

	/** Loads and enables every plug-in in plugins/. */
	public void start() throws IOException {
		File plugins = new File(folder, "plugins");
		File[] jars = plugins.listFiles((dir, name) -> name.endsWith(".jar"));
		for (File jar : jars == null ? new File[0] : jars) {
			PluginDescriptionFile description;
			try (JarFile file = new JarFile(jar)) {
				description = new PluginDescriptionFile(file.getInputStream(file.getEntry("plugin.yml")));
			}
			ClassLoader loader = new URLClassLoader(new URL[] { jar.toURI().toURL() }, getClass().getClassLoader());
			System.out.println("Loading " + description.getName() + " v" + description.getVersion());
			try {
				JavaPlugin plugin = JavaPlugin.create(this, description, new File(plugins, description.getName()), loader);
				enabled.add(plugin);
				plugin.onEnable();
			} catch (ReflectiveOperationException | RuntimeException e) {
				System.out.println("Could not load " + jar + ": " + e);
				e.printStackTrace();
			}
		}
	}

	/** Runs one console line. */
	public void run(String line) {
		String[] words = line.trim().split("\\s+");
		if (words[0].equals("join") && words.length > 1) {
			join(words[1], Arrays.asList(words).subList(2, words.length));
		} else if (words[0].startsWith("/")) {
			dispatchCommand(console, line.trim().substring(1));
		} else if (words.length > 1 && words[1].startsWith("/")) {
			Player player = getPlayerExact(words[0]);
			if (player == null) {
				System.out.println(words[0] + " is not online");
			} else {
				dispatchCommand(player, line.trim().substring(words[0].length()).trim().substring(1));
			}
		} else {
			System.out.println("Unknown line; try: join <name> [op] [permission ...], <name> /<command>, /<command>, stop");
		}
	}

	public void stop() {
		for (JavaPlugin plugin : new ArrayList<>(enabled)) {
			disablePlugin(plugin);
		}
	}

	private void join(String name, List<String> rest) {
		Set<String> permissions = new HashSet<>(rest);
		Player player = new OnlinePlayer(name, permissions.remove("op"), permissions);
		online.put(name.toLowerCase(Locale.ROOT), player);
		PlayerJoinEvent event = new PlayerJoinEvent(player);
		for (Listener listener : new ArrayList<>(listeners.keySet())) {
			for (Method method : listener.getClass().getMethods()) {
				if (method.isAnnotationPresent(EventHandler.class) && method.getParameterCount() == 1
						&& method.getParameterTypes()[0].isInstance(event)) {
					try {
						method.invoke(listener, event);
					} catch (IllegalAccessException | InvocationTargetException e) {
						System.out.println("Could not pass PlayerJoinEvent to " + listeners.get(listener).getDescription().getName());
						(e.getCause() != null ? e.getCause() : e).printStackTrace();
					}
				}
			}
		}
	}

	@Override
	public PluginManager getPluginManager() {
		return this;
	}

	@Override
	public int broadcastMessage(String message) {
		System.out.println("broadcast: " + message);
		// Every online player and the console are counted here, unlike Bukkit, which counts only
		// those holding the broadcast permission.
		return online.size() + 1;
	}

	@Override
	public Player getPlayerExact(String name) {
		return online.get(name.toLowerCase(Locale.ROOT));
	}

	@Override
	public Collection<? extends Player> getOnlinePlayers() {
		return new ArrayList<>(online.values());
	}

	@Override
	public boolean dispatchCommand(CommandSender sender, String commandLine) {
		String[] words = commandLine.trim().split("\\s+");
		for (JavaPlugin plugin : enabled) {
			PluginCommand command = plugin.getCommand(words[0].toLowerCase(Locale.ROOT));
			if (command != null) {
				return command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
			}
		}
		sender.sendMessage("Unknown command. Type \"/help\" for help.");
		return false;
	}

	@Override
	public void registerEvents(Listener listener, Plugin plugin) {
		// No check that the plug-in is enabled, unlike Bukkit, which throws for a disabled
		// plug-in.
		listeners.put(listener, plugin);
	}

	@Override
	public void disablePlugin(Plugin plugin) {
		if (enabled.remove(plugin)) {
			listeners.values().removeIf(owner -> owner == plugin);
			plugin.onDisable();
		}
	}

	@Override
	public Plugin getPlugin(String name) {
		for (JavaPlugin plugin : enabled) {
			if (plugin.getDescription().getName().equals(name)) {
				return plugin;
			}
		}
		return null;
	}

	/** The console (no permission set: it holds every one) or a player. */
	private class Sender implements CommandSender {

		private final String name;
		private final boolean op;
		private final Set<String> permissions;

		Sender(String name, boolean op, Set<String> permissions) {
			this.name = name;
			this.op = op;
			this.permissions = permissions;
		}

		@Override
		public void sendMessage(String message) {
			System.out.println("to " + name + ": " + message);
		}

		@Override
		public String getName() {
			return name;
		}

		@Override
		public boolean hasPermission(String permission) {
			// Being op grants nothing here, and a permission whose default is true is not held
			// unless it was listed at join, unlike Bukkit, where ops and defaults add permissions.
			return permissions == null || permissions.contains(permission);
		}

		@Override
		public boolean isOp() {
			return op;
		}
	}

	private final class OnlinePlayer extends Sender implements Player {

		OnlinePlayer(String name, boolean op, Set<String> permissions) {
			super(name, op, permissions);
		}

		@Override
		public void kickPlayer(String message) {
			// Only removes and prints here; Bukkit also fires a kick and a quit event, which this
			// stub never does.
			if (online.remove(getName().toLowerCase(Locale.ROOT)) != null) {
				System.out.println("kick " + getName() + ": " + message);
			}
		}

		@Override
		public InetSocketAddress getAddress() {
			// A fixed address is returned in this stub, unlike Bukkit, which gives the player's
			// own connection address.
			return new InetSocketAddress("127.0.0.1", 25565);
		}
	}
}
