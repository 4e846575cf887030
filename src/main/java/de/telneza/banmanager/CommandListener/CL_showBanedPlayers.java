/*
 * Lists every banlist row as id and username to a sender holding banmanager.*,
 * banmanager.listbannlist or op status, only when the command has no arguments. The connection is
 * opened through MySql_connect and the query runs through its getSQL helper before the try block.
 * Errors while reading rows are printed to the console and answered with an empty-list line.
 */
package de.telneza.banmanager.CommandListener;

import de.telneza.banmanager.MySQL.MySql_connect;
import de.telneza.banmanager.main;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

public class CL_showBanedPlayers implements CommandExecutor {

	//GLOBAL VARS
	private main plugin;
	
	//CONSTRUCTOR FOR REBULD GLOBAL VARS
	public CL_showBanedPlayers(main plugin){
		//REBUILD
		this.plugin = plugin;
	}
	
	//EXECUTECOMMAND
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		//GET LOCAL
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		
		//CATCH COMMAND
		if(sender.hasPermission("banmanager.*") || sender.isOp() || sender.hasPermission("banmanager.listbannlist")){
			//PROVE IF EVERYTHING IS GOOD
			if(args.length == 0){
				//CONNECT TO DATABASE
				MySql_connect mc_conn = new MySql_connect();
				// Host and database name are joined with no separator, so the host setting must
				// carry any needed separator at its end.
				Connection conn = mc_conn.Connect(plugin.getConfig().getString("Options.Mysql.host")+plugin.getConfig().getString("Options.Mysql.database"), plugin.getConfig().getString("Options.Mysql.user"), plugin.getConfig().getString("Options.Mysql.password"));
				
				//EXSECUTE QUERY
				ResultSet rs = mc_conn.getSQL(conn, "SELECT * FROM banlist");
				
				//PROVE IF HAVE ANY ENTRYS
				try(conn){
					//START COMMAND EXSECUTE
					sender.sendMessage("------ Alle Eingetragenen Spieler -----");
					// Counts printed rows so that an empty table still gets an explanatory line
					// after the header.
					int count = 0;
					while(rs.next()){
						sender.sendMessage("["+rs.getInt("id")+"] "+rs.getString("username"));
						count += 1;
					}
					
					//NO ENTRY'S
					if(count == 0){
						// The replace inserts "Keine" so the line reads "--- Keine Einträge ---".
						sender.sendMessage("--- Eintr\u00e4ge ---".replace("--- E", "--- Keine E"));
					}
					
				}catch(SQLException e){
					//NO ENTRYS
					e.printStackTrace();
					sender.sendMessage("------ Keine Eintr\u00e4ge ------");
					// Returning false makes Bukkit also show the command's usage text after the
					// error line.
					return false;
				}
			}else{
				//SYNTAX ERROR
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".banlist_syntaxError")));
			}
		}else{
			//NO PERMISSIONS
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language") + ".noPermissions")));
		}
		
		
		//FINISH COMMAND
		return true;
	}

}
