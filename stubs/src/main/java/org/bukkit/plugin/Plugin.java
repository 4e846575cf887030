// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.plugin;

import java.io.File;

import org.bukkit.Server;
import org.bukkit.configuration.file.FileConfiguration;

public interface Plugin {

	File getDataFolder();

	FileConfiguration getConfig();

	Server getServer();

	PluginDescriptionFile getDescription();

	void onDisable();
}
