/*
 * Clears the ban flag of a player named in the single argument by setting banned to 0 in the
 * banlist table, after a permission check for banmanager.*, banmanager.unban or op status. It
 * first selects the rows for that username and reacts to the first row whose banned value is 0 or
 * 1: it either updates and confirms, or reports that the player is not banned. The connection is
 * closed by try-with-resources on every path through the block.
 */
package de.telneza.banmanager.CommandListener;

import de.telneza.banmanager.MySQL.MySql_connect;
import de.telneza.banmanager.main;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CL_unban implements CommandExecutor {
	
	//GLOBAL
	private main plugin;

	
	//CONSTRUCTOR
	public CL_unban(main plugin){
		//SET THE VAR TO GLOBAL
		this.plugin = plugin;
	}
	
	/**
	 * Returns true only after a confirmation or not-banned message; every other path returns
	 * false, which lets Bukkit add the usage text.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label,
			String[] args) {
		//GET LOCAL
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		
		//PERMISSIONCHECK
		if(sender.hasPermission("banmanager.*") || sender.isOp() || sender.hasPermission("banmanager.unban")){
			if(args.length == 1){
				//GET MESSAGES
				String text = locals.getString(plugin.getConfig().getString("Options.Generals.language")+".unban_unbanned");
				// Both texts are fetched before connecting, and %player% in each is replaced with
				// args[0] when sent.
				String text2 = locals.getString(plugin.getConfig().getString("Options.Generals.language")+".unban_playerNotBanned");
				//CONNECT TO DATABASE
				MySql_connect mc_conn = new MySql_connect();
				Connection conn = mc_conn.Connect(plugin.getConfig().getString("Options.Mysql.host")+plugin.getConfig().getString("Options.Mysql.database"), plugin.getConfig().getString("Options.Mysql.user"), plugin.getConfig().getString("Options.Mysql.password"));
				
				try(conn){
					//GET PLAYER INTO THE DATABASE
					PreparedStatement select = conn.prepareStatement("SELECT * FROM banlist WHERE username=?");
					select.setString(1, args[0]);
					ResultSet rs = select.executeQuery();
					// Rows whose banned value is neither 0 nor 1 are skipped; if no row matches,
					// the loop ends and the method falls through to return false with no message.
					while(rs.next()){
						if(rs.getInt("banned") == 1){
							//GIBE THE NEW STATES
							PreparedStatement update = conn.prepareStatement("UPDATE banlist SET banned='0' WHERE username=?");
							update.setString(1, args[0]);
							update.executeUpdate();
							
							//TELL THE SENDER
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', text.replaceAll("%player%", args[0])));
							
							//DONE
							return true;
						}else if(rs.getInt("banned") == 0){
							//PLAYER IS NOT BANNED
							sender.sendMessage(ChatColor.translateAlternateColorCodes('&', text2.replaceAll("%player%",args[0])));
							
							//FINISH
							return true;
						}
					}
				}catch(SQLException e){
					//ANY ERROR
					e.printStackTrace();
					
					//FINISH
					return false;
				}
			}else{
				//SYNTAX ERROR
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".unban_syntaxError")));
			}
		}else{
			//NO PERMISSIONS
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".noPermissions")));
		}
		// Reached after the syntax error, the permission message, or a username with no 0 or 1
		// row.
		return false;
	}

}
