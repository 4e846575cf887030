// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.command;

public abstract class Command {

	/** Runs the command for the sender; label is the name it was typed with. */
	public abstract boolean execute(CommandSender sender, String label, String[] args);
}
