// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.command;

public interface CommandExecutor {

	/** False makes the server show the command's usage to the sender. */
	boolean onCommand(CommandSender sender, Command command, String label, String[] args);
}
