/*
 * Handles /banhelp. A sender with banmanager.*, op status or banmanager.banhelp who gives no
 * arguments gets a fixed German list of the plugin's commands. With arguments they get the
 * localized banhelp_syntaxError text, and without those permissions the noPermissions text.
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

public class CL_banhelp implements CommandExecutor{
	private main plugin;

	public CL_banhelp (main plugin){
	    this.plugin = plugin;
    }

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		// local.yml is read from disk on every call. The language key comes from the in-memory
		// config, not from a fresh read of config.yml.
		File localesFile =new File(this.plugin.getDataFolder(), File.separator+"local.yml");
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		if(sender.hasPermission("banmanager.*")||sender.isOp()||sender.hasPermission("banmanager.banhelp")){
			if(args.length==0){
				sender.sendMessage("------ Bannmanger Befehle ------");
				sender.sendMessage("/ban <player> <reason> || Bannt einen Spieler. Reason per /banreason ermitteln");
				sender.sendMessage(" ");
				sender.sendMessage("/unban <player>        || Entbannt einen Spieler.");
				sender.sendMessage(" ");
				sender.sendMessage("/checkban <player|ID>  || Genaure Infos zum Spieler");
				sender.sendMessage(" ");
				sender.sendMessage("/banlist               || Zeigt eingetragene Spieler mit ID");
				sender.sendMessage(" ");
				sender.sendMessage("/banhelp               || Zeigt alle Befehle");
				sender.sendMessage(" ");
				sender.sendMessage("/banreasons            || Zeigt alle banreasons");
			}else{
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language")+".banhelp_syntaxError")));
			}
		}else{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language")+".noPermissions")));
		}
		// Always returns true, so Bukkit never adds the command's usage text.
		return true;
	}

}
