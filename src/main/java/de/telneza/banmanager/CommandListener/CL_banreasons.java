/*
 * Handles /banreasons. A sender with banmanager.*, op status or banmanager.banreasons who gives no
 * arguments sees the six configured reason display names, each labelled with its config section.
 * These names are the text /ban matches case-insensitively as its reason argument.
 */
package de.telneza.banmanager.CommandListener;

import de.telneza.banmanager.main;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CL_banreasons implements CommandExecutor {
	private main plugin;

	public CL_banreasons (main plugin){
	    this.plugin = plugin;
    }

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		File localesFile =new File(this.plugin.getDataFolder(), File.separator+"local.yml");
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		if(sender.hasPermission("banmanager.*")||sender.isOp()||sender.hasPermission("banmanager.banreasons")){
			if(args.length==0){

				// The names come from the in-memory config. A missing key yields null, which
				// string concatenation prints as "null" after its label.
				String Hack=plugin.getConfig().getString("Options.Generals.ban.reason.Hack.name");
				String Beleidigung=plugin.getConfig().getString("Options.Generals.ban.reason.Beleidigung.name");
				String Glitchusing=plugin.getConfig().getString("Options.Generals.ban.reason.Glitchusing.name");
				String Bugusing=plugin.getConfig().getString("Options.Generals.ban.reason.Bugusing.name");
				String spam=plugin.getConfig().getString("Options.Generals.ban.reason.spam.name");
				String fremdwerbung=plugin.getConfig().getString("Options.Generals.ban.reason.fremdwerbung.name");
				sender.sendMessage("------ Bann Gründe ------");
				sender.sendMessage("[Hack] "+Hack);
				sender.sendMessage("[Beleidigung] "+Beleidigung);
				sender.sendMessage("[Glitchusing] "+Glitchusing);
				sender.sendMessage("[Bugusing] "+Bugusing);
				sender.sendMessage("[Spam] "+spam);
				sender.sendMessage("[fremdwerbung] "+fremdwerbung);
			}else{
				// Any argument makes the command answer with the localized banreasons_syntaxError
				// text instead of the list.
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language")+".banreasons_syntaxError")));
			}
		}else{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language")+".noPermissions")));
		}
		// Always returns true, so Bukkit never shows the usage text.
		return true;
	}

}
