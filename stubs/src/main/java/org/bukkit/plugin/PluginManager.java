// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.plugin;

import org.bukkit.event.Listener;

public interface PluginManager {

	/** The listener's @EventHandler methods get their events while the plug-in is enabled. */
	void registerEvents(Listener listener, Plugin plugin);

	/** Calls onDisable once; the plug-in's commands and listeners stop. */
	void disablePlugin(Plugin plugin);

	/** The enabled plug-in of that name, or null. */
	Plugin getPlugin(String name);
}
