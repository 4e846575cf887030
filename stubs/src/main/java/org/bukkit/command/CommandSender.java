// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.command;

public interface CommandSender {

	void sendMessage(String message);

	String getName();

	boolean hasPermission(String name);

	boolean isOp();
}
