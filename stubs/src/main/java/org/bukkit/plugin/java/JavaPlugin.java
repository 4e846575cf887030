// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;

/**
 * The base of a plug-in's main class. Server, description and data folder are set before the
 * subclass's own fields are built, so its field initializers may use them.
 */
public abstract class JavaPlugin implements Plugin {

	private static Server nextServer;
	private static PluginDescriptionFile nextDescription;
	private static File nextDataFolder;

	private final Server server = nextServer;
	private final PluginDescriptionFile description = nextDescription;
	private final File dataFolder = nextDataFolder;
	private final File configFile = new File(dataFolder, "config.yml");
	private final Map<String, PluginCommand> commands = new HashMap<>();
	private FileConfiguration config;

	/** Builds the plug-in's main class from the loader, as the server does at start. */
	public static JavaPlugin create(Server server, PluginDescriptionFile description, File dataFolder,
			ClassLoader loader) throws ReflectiveOperationException {
		nextServer = server;
		nextDescription = description;
		nextDataFolder = dataFolder;
		return (JavaPlugin) loader.loadClass(description.getMain()).getDeclaredConstructor().newInstance();
	}

	public void onEnable() {
	}

	@Override
	public void onDisable() {
	}

	@Override
	public Server getServer() {
		return server;
	}

	@Override
	public PluginDescriptionFile getDescription() {
		return description;
	}

	@Override
	public File getDataFolder() {
		return dataFolder;
	}

	/** config.yml of the data folder, read at the first call. */
	@Override
	public FileConfiguration getConfig() {
		if (config == null) {
			config = YamlConfiguration.loadConfiguration(configFile);
		}
		return config;
	}

	public void saveConfig() {
		try {
			getConfig().save(configFile);
		} catch (IOException e) {
			System.out.println("Could not save " + configFile + ": " + e);
		}
	}

	/** The command of that name from plugin.yml, or null where plugin.yml declares none. */
	public PluginCommand getCommand(String name) {
		Map<String, Object> declared = description.getCommands().get(name);
		if (declared == null) {
			return null;
		}
		return commands.computeIfAbsent(name, key -> new PluginCommand((String) declared.get("usage")));
	}
}
