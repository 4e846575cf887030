/*
 * Handles the kick command: after the permission check it expects a target name and one of six
 * fixed reason words, fills the placeholders of two locale messages, finds the target among online
 * players and compares rank permissions before broadcasting and kicking. Messages are read from
 * local.yml in the plugin data folder on every call, under the section named by
 * Options.Generals.language in the config. Every path of onCommand returns true, so Bukkit never
 * adds the command's usage text.
 */
package de.telneza.banmanager.CommandListener;

import java.io.File;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.plugin.Plugin;

public class CL_kick implements CommandExecutor {
	
	//GLOBAL
	Plugin plugin;
	
	//CONSTRUCTOR
	public CL_kick(Plugin plugin){
		//REBUILD VARS
		this.plugin = plugin;
	}

	/**
	 * Permission, argument count and reason are checked in that order; any argument count other
	 * than two skips the whole inner block and reaches the syntax error message at the end.
	 */
	@SuppressWarnings("deprecation")
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		//GET LOCALES
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		// Loaded per call, so edits to local.yml take effect on the next command without a reload.
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		
		//RANKCHECK
		String[] permissions = { "banmanager.rank.1",
				"banmanager.rank.2",
				"banmanager.rank.3",
				"banmanager.rank.4",
				"banmanager.rank.5",
				"banmanager.rank.6",
				"banmanager.rank.7",
				"banmanager.rank.8",
				"banmanager.rank.9",
				"banmanager.rank.10",
				"banmanager.rank.11",
				"banmanager.rank.12",
				"banmanager.rank.13",
				"banmanager.rank.14",
				"banmanager.rank.15",
				"banmanager.rank.16",
				"banmanager.rank.17",
				"banmanager.rank.18",
				"banmanager.rank.19",
				"banmanager.rank.20" };
		
		//CHECK PERMISSIONS
		if(sender.hasPermission("banmanager.*") || sender.hasPermission("banmanager.kick") || sender.isOp()){
			//INPUT CHECK
			if(args.length == 2){
				//CHECK REASON
				if(!args[1].equalsIgnoreCase("beleidigung") && !args[1].equalsIgnoreCase("hack") && !args[1].equalsIgnoreCase("glitchusing") && !args[1].equalsIgnoreCase("bugusing") && !args[1].equalsIgnoreCase("spam") && !args[1].equalsIgnoreCase("fremdwerbung")){
					//NOREASON
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".ban_noReason")));
					
					//FINISH
					return true;
				}
				
				//GET MESSAGES
				String kickbcMessage = locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".kick_bcKick");
				// The broadcast text names kicker, target and reason for everyone, while this text
				// is shown to the kicked player as the disconnect reason.
				String kickMessage = locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".kick_kickedplayer");
				
				//REPLACE PLAYERS AND REASON
				kickbcMessage = kickbcMessage.replaceAll("%kplayer%", sender.getName());
				// The target is inserted as typed in args[0], not as the online player's exact
				// name, so its case can differ from the real name.
				kickbcMessage = kickbcMessage.replaceAll("%tplayer%", args[0]);
				kickbcMessage = kickbcMessage.replaceAll("%reason%", args[1]);
				
				//REPLACE PLAYERS AND REASON
				kickMessage = kickMessage.replaceAll("%kplayer%", sender.getName());
				kickMessage = kickMessage.replaceAll("%tplayer%", args[0]);
				kickMessage = kickMessage.replaceAll("%reason%",args[1]);
				
				// A NullPointerException anywhere in this block is reported as the player not
				// being found.
				try{
					Player player = null;
					boolean online = false;
					// The loop does not stop at the first hit; with several case-insensitive
					// matches the last one checked is the one kicked.
					for(Player p : plugin.getServer().getOnlinePlayers()){
						if(p.getName().equalsIgnoreCase(args[0])){
							online = true;
							player = p;
						}
					}
					
					//CHECK IF ONLINE
					if(online == true){
						//RANK CHECKER
						int TRank = 0;
						int SRank = 0;
						
						// TRank ends as the highest index of any rank permission the target holds,
						// e.g. rank.3 and rank.5 give 4; with none it stays 0, the same as holding
						// only rank.1.
						for(int i=0; i<permissions.length; i++){
							if(player.hasPermission(permissions[i])){
								TRank = i;
							}
						}
						
						// SRank is derived the same way for the sender, so a sender without any
						// rank permission has 0.
						for(int i=0; i<permissions.length; i++){
							if(sender.hasPermission(permissions[i])){
								SRank = i;
							}
						}
						
						//CHECKER RANK AND BROADCAST MESSAGE
						if(!player.hasPermission("banmanager.bypass")){
							// The sender must rank strictly higher; equal ranks are refused, e.g.
							// SRank 4 against TRank 4 fails, and SRank 0 can never succeed.
							if(SRank > TRank){
								//BROADCAST MESSAGE
								plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', kickbcMessage));
								
								//KICK
								player.kickPlayer(ChatColor.translateAlternateColorCodes('&', kickMessage));
							}else{
								//NOT THE PERMISSIONS
								sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".kick_notEnaughRank")));
							}
						}else{
							// A target with banmanager.bypass cannot be kicked.
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".kick_notEnaughRank")));
						}
						
						//FINISH
						return true;
					}else{
						// Reached when no online name matches args[0] ignoring case.
						sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".PlayerNotFound")));
						
						//PLAYER NOT FOUND
						return true;
					}
				}catch(NullPointerException ex){
					//PLAYER NOT ONLINE
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".PlayerNotFound")));
					
					//DONE
					return true;
				}
			}
		}else{
			//NOTPERMISSIONS
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".noPermissions")));
			
			//DONE
			return true;
		}
		
		//SYNTAXERROR
		sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".kick_syntaxError")));
		
		//DONE
		return true;
	}
}
