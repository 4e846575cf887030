// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.entity;

import java.net.InetSocketAddress;

import org.bukkit.command.CommandSender;

public interface Player extends CommandSender {

	/** Disconnects the player with the message; the player is no longer online. */
	void kickPlayer(String message);

	InetSocketAddress getAddress();
}
