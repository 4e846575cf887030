// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit;

import java.util.Collection;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;

public interface Server {

	PluginManager getPluginManager();

	/** Sends the message to every online player and the console; gives the number of receivers. */
	int broadcastMessage(String message);

	/** The online player of that name, in any case, or null. */
	Player getPlayerExact(String name);

	Collection<? extends Player> getOnlinePlayers();

	/** Runs a command line without its slash as the sender had typed it. */
	boolean dispatchCommand(CommandSender sender, String commandLine);
}
