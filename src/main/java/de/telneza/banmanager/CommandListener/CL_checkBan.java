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

/**
 * Handles the checkban command: looks up one banlist row by numeric id or by username and prints
 * its fields to the sender.
 */
public class CL_checkBan implements CommandExecutor{
	
	//GLOBALE VARS
	private main plugin;
	
	//CONSTRUCTOR
	public CL_checkBan(main plugin){
		//ReBUILD Varibalen
		this.plugin = plugin;
	}
	
	//ISINT
	public boolean isInteger(String val){
		// Null and non-numeric input both count as "not an id". Values outside the int range fail
		// too, so "3000000000" is searched as a username.
		try{
			Integer.parseInt(val);
		}catch(NumberFormatException e){
			return false;
		}catch(NullPointerException e){
			return false;
		}
		
		//FINISH
		return true;
	}
	
	//ONCOMMAND
	/**
	 *	Diesse Methode wird ausgeführt wenn der Spieler befehl 'checkban' ausführt.
	 *	Der Splieler muss die permission banmanager.checkban oder banmanager.* besitzen oder OP sein um diesen Befehl ausführen zu dürfen.
	 */
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		//GET LOCAL
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		// The locale file is read again on every command, so edits to local.yml apply without a
		// reload.
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
				
		//CHECKBAN COMMAND
		if(!sender.hasPermission("banmanager.*") && !sender.isOp() && !sender.hasPermission("banmanager.checkban")){
			//NO PERMISSIONS
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(plugin.getConfig().getString("Options.Generals.language")+".noPermissions")));
		}else{
			//BEFEHL AUSEHEN UND BEARBEITEN
			if(args.length == 1){
				//CONNECT
				MySql_connect mc_conn = new MySql_connect();
				// Host and database are joined with no separator, so the configured host must
				// already end with the character that comes before the database name.
				Connection conn = mc_conn.Connect(plugin.getConfig().getString("Options.Mysql.host")+plugin.getConfig().getString("Options.Mysql.database"), plugin.getConfig().getString("Options.Mysql.user"), plugin.getConfig().getString("Options.Mysql.password"));
				
				//CHECK IF ARGUMENT IS AN ID
				boolean isId = this.isInteger(args[0]);
				
				//PREPARE RESULTS
				ResultSet rs;
				
				try(conn){
					//EXSECUTE QUERY
					PreparedStatement ps;
					// Only the query changes between id and name lookups. The same string argument
					// is bound to either one.
					if(isId == true){
						//SEARCH
						ps = conn.prepareStatement("SELECT * FROM banlist WHERE id=?");
					}else{
						//SEARCH BY NAME
						ps = conn.prepareStatement("SELECT * FROM banlist WHERE username=?");
					}
					ps.setString(1, args[0]);
					rs = ps.executeQuery();
					
					// Only the first matching row is shown. If no row matches, false is returned
					// and Bukkit prints the command's usage text.
					if(rs.next()){
						//GET INFORMATIONS
						int bannStates = rs.getInt("banned");
						String bannState = "";
						String aktualReason = rs.getString("aktualreason");
						String banTime = rs.getString("banTime");
						String banner = rs.getString("banner");
						int count = rs.getInt("count");
						String ip = rs.getString("ip");
						
						//PROVE IS THIS OFFLINEBAN
						if(ip == null || ip.isEmpty()){
							// A missing or empty ip marks a ban made while the player was offline.
							ip = "-- Offline Ban --";
						}
						
						//PROVE
						switch(bannStates){
						// Only 0 and 1 are mapped. Any other value leaves the status line empty.
						case 0:
							bannState = "Nicht Gebannt";
							break;
						case 1:
							bannState = "Gebannt";
							break;
						}
						
						//EXSECUTE COMMAND
						sender.sendMessage(" ");
						sender.sendMessage("------ Banneintrag "+rs.getInt("id")+"------");
						sender.sendMessage("Username: "+rs.getString("username"));
						sender.sendMessage("BannStatus: "+bannState);
						sender.sendMessage("Aktueller Grund: "+aktualReason);
						sender.sendMessage("Bann Zeit: "+banTime);
						sender.sendMessage("Banner: "+banner);
						sender.sendMessage("Bann Anzahl: "+count);
						sender.sendMessage("ip: "+ip);
						
						//DONE
						return true;
					}else{
						//NO ENTRY IN DATABASE
						return false;
					}
				}catch(SQLException e){
					//NO ENTRY IN DATABASE
					e.printStackTrace();
					sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language")+".checkban_NoEntry")));
					
					//ENTRY NOT FOUND
					return true;
				}
			}else{
				//SYNTAXERROR
				sender.sendMessage(ChatColor.translateAlternateColorCodes('&', locals.getString(plugin.getConfig().getString("Options.Generals.language")+".checkban_syntaxError")));
			}
		}
		
		//FINISH
		return true;
	}
	
}
