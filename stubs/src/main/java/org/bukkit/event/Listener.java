// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.event;

public interface Listener {
}
