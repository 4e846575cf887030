// Stand-in for the Bukkit server API (stubs/): only the members that the plug-in calls.
package org.bukkit.command;

/** A command that a plug-in declares in its plugin.yml. */
public final class PluginCommand extends Command {

	private final String usage;
	private CommandExecutor executor;

	public PluginCommand(String usage) {
		this.usage = usage;
	}

	public void setExecutor(CommandExecutor executor) {
		this.executor = executor;
	}

	/**
	 * Hands the command to its executor. Where that gives false, or has none, the sender is shown the
	 * usage; where it throws, an error message.
	 */
	@Override
	public boolean execute(CommandSender sender, String label, String[] args) {
		boolean done;
		try {
			done = executor != null && executor.onCommand(sender, this, label, args);
		} catch (RuntimeException e) {
			e.printStackTrace();
			sender.sendMessage("An internal error occurred while attempting to perform this command");
			return false;
		}
		if (!done && usage != null) {
			sender.sendMessage(usage.replace("<command>", label));
		}
		return done;
	}
}
