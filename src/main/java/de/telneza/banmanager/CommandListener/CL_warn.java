/*
 * Handles the warn command, which both records warnings and shows them, and keeps the counts in a
 * MySQL warnlist table. onCommand finds the target player and compares the ranks of sender and
 * target through the numbered rank permissions. It checks the sender's permissions and argument
 * count, picks a mode, and passes every flag to warn. warn reads local.yml and config.yml fresh on
 * each call and sends the first locale error that applies. Otherwise it either shows the stored
 * entry or inserts or increments the player's warning row, broadcasts it, and dispatches a ban
 * once the configured count is reached.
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
import org.bukkit.entity.Player;

public class CL_warn implements CommandExecutor
{
	/**
	 * Plugin instance, used for the data folder, server broadcasts and dispatching the ban
	 * command.
	 */
	private main plugin;
	public CL_warn(main plugin)
	{
		this.plugin = plugin;
	}
	
	//Erstellt eine parametrisierte SQL-Anweisung
	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i = 0; i < params.length; i++)
		{
			// JDBC parameters are 1-based, so params[0] binds the first '?' in the SQL.
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
	
	/**
	 * Returns the open result rows, or null after printing the stack trace when the statement
	 * fails; the statement is left open here.
	 */
	private static ResultSet query(Connection conn, String sql, Object... params)
	{
		try
		{
			return prepare(conn, sql, params).executeQuery();
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			return null;
		}
	}
	
	/**
	 * True only when the query ran and gave at least one row, so a failed query reads as "no
	 * entry" and the warn path takes its insert branch.
	 */
	private static boolean hasRows(Connection conn, String sql, Object... params)
	{
		ResultSet rs = query(conn, sql, params);
		try
		{
			return rs != null && rs.next();
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			return false;
		}
	}
	
	/**
	 * The statement is closed in finally whether executeUpdate succeeds or throws, and SQL errors
	 * are printed and swallowed so the caller carries on as if the write happened.
	 */
	private static void update(Connection conn, String sql, Object... params)
	{
		try
		{
			PreparedStatement ps = prepare(conn, sql, params);
			try
			{
				ps.executeUpdate();
			}
			finally
			{
				ps.close();
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}
	
	/**
	 * The checks run in a fixed order: permission, rank, syntax, reason. The first one that fails
	 * sends its locale message and stops. Every path returns true, so Bukkit never shows the
	 * command's usage text.
	 */
	private boolean warn(boolean online,boolean rank,boolean permission,boolean syntax,boolean reason,int mode,CommandSender sender,String playername,String reasons,Player player,String path)
	{
		//Dateien werden geladen!
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		File configFile = new File(plugin.getDataFolder(),File.separator + "config.yml");
		// Both YAML files are loaded from disk on every call, so edits to them apply without a
		// reload.
		FileConfiguration localesConfig = YamlConfiguration.loadConfiguration(localesFile);
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		
		if(!permission)
		{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',localesConfig.getString(config.getString("Options.Generals.language")+".noPermissions")));
			return true;	
		}
		if(!rank)
		{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',localesConfig.getString(config.getString("Options.Generals.language")+".kick_notEnaughRank")));
			return true;	
		}
		if(!syntax)
		{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',localesConfig.getString(config.getString("Options.Generals.language")+".warn_syntaxError")));
			return true;	
		}
		// Mode 1 only reads the stored entry, so it needs no reason; modes 0 and 2 stop here when
		// no known reason was given.
		if(!reason && mode != 1)
		{
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',localesConfig.getString(config.getString("Options.Generals.language")+".ban_noReason")));
			return true;
		}
		
		if(mode == 2)
		{
			MySql_connect mc_conn = new MySql_connect();
			// The JDBC address is the host value with the database name appended directly, so the
			// host setting must end where the name can follow.
			Connection conn = mc_conn.Connect(config.getString("Options.Mysql.host")+config.getString("Options.Mysql.database"), config.getString("Options.Mysql.user"), config.getString("Options.Mysql.password"));
			String warnbcmessage = localesConfig.getString(config.getString("Options.Generals.language")+".warn_bc_warn");
			String warnmaxbcmessage = localesConfig.getString(config.getString("Options.Generals.language")+".warn_bc_max_warn");
			
			warnbcmessage = warnbcmessage.replace("%wplayer%", sender.getName());
			warnbcmessage = warnbcmessage.replace("%tplayer%", playername);
			// path is the config key chosen in onCommand for the reason word, so the broadcast
			// shows the configured reason name.
			warnbcmessage = warnbcmessage.replace("%reason%", config.getString(path));
			
			warnmaxbcmessage = warnmaxbcmessage.replace("%wplayer%", sender.getName());
			warnmaxbcmessage = warnmaxbcmessage.replace("%tplayer%", playername);
			warnmaxbcmessage = warnmaxbcmessage.replace("%reason%", config.getString(path));
			
			int warnCount = 0;
			// The online and offline branches differ only in the offline flag. Offline targets get
			// offline=1, which JoinListener shows and resets at their next join.
			if(online == true)
			{
				// The short markers "1", "1.1", "1.0", "0", "0.1" and "0.0" tell the sender which
				// branch ran.
				sender.sendMessage("1");
				
				if(hasRows(conn, "SELECT * FROM warnlist WHERE username=?", playername))
				{
					sender.sendMessage("1.1");
					ResultSet result = query(conn, "SELECT * FROM warnlist WHERE username=?", playername);
					try
					{
						// If several rows share the username, the count of the last one read is
						// the one incremented.
						while(result.next())
						{
							warnCount = result.getInt("count");
						}
						warnCount ++;
						update(conn, "UPDATE warnlist SET aktualreason=?,warner=?,count=? WHERE username=?", config.getString(path), sender.getName(), warnCount, playername);
						plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', warnbcmessage));
						// Example: with warn.count 3 and a stored count of 2, warnCount becomes 3,
						// so 3 >= 3 and the ban is dispatched.
						if(warnCount >= config.getInt("Options.Generals.warn.count"))
						{
							// The ban runs as the sender, so the sender's own rights for the ban
							// command apply. reasons is the raw second argument, such as "spam".
							plugin.getServer().dispatchCommand(sender,"ban " + playername + " " + reasons);
						}
						
						mc_conn.close(conn);
						return true;
					}
					catch(SQLException sqle)
					{
						// After an SQL error the branch falls through to the close at the end of
						// mode 2 and returns true.
						sqle.printStackTrace();
					}
				}
				else
				{
					sender.sendMessage("1.0");
					// A first warning creates the row with count 1, so no threshold check happens
					// here.
					update(conn, "INSERT INTO warnlist (username,aktualreason,warner,count,offline) VALUES(?,?,?,1,0)", playername, config.getString(path), sender.getName()); 
					plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', warnbcmessage));
					
				}
			}
			else
			{
				sender.sendMessage("0");
				if(hasRows(conn, "SELECT * FROM warnlist WHERE username=?", playername))
				{
					sender.sendMessage("0.1");
					
					ResultSet result = query(conn, "SELECT * FROM warnlist WHERE username=?", playername);
					try
					{
						while(result.next())
						{
							warnCount = result.getInt("count");
						}
						warnCount ++;
						update(conn, "UPDATE warnlist SET aktualreason=?,warner=?,count=?,offline='1' WHERE username=?", config.getString(path), sender.getName(), warnCount, playername); 
						plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', warnbcmessage));
						if(warnCount >= config.getInt("Options.Generals.warn.count"))
						{
							plugin.getServer().dispatchCommand(sender,"ban " + playername + " " + reasons);
						}
						mc_conn.close(conn);
						return true;
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
				else
				{
					sender.sendMessage("0.0");
					update(conn, "INSERT INTO warnlist (username,aktualreason,warner,count,offline) VALUES(?,?,?,1,1)", playername, config.getString(path), sender.getName()); 
					plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', warnbcmessage));
					
				}
			}
			mc_conn.close(conn);
		}
		else if(mode == 1)
		{
			
			MySql_connect mc_conn = new MySql_connect();
			Connection conn = mc_conn.Connect(config.getString("Options.Mysql.host")+config.getString("Options.Mysql.database"), config.getString("Options.Mysql.user"), config.getString("Options.Mysql.password"));
			
			// Mode 1 shows the stored reason, warner and count and changes nothing.
			if(hasRows(conn, "SELECT * FROM warnlist WHERE username=?", playername))
			{
				ResultSet result = query(conn, "SELECT * FROM warnlist WHERE username=?", playername);
				try
				{
					String akReason = "";
					String warner = "";
					int count = 0;
					while(result.next())
					{
						akReason = result.getString("aktualreason");
						warner = result.getString("warner");
						count = result.getInt("count");
					}
					sender.sendMessage(playername + " -> Aktueller Grund: " + akReason + " warner: " + warner + " Anzahl: " + count);
					mc_conn.close(conn);
					return true;
				}
				catch(SQLException sqle)
				{
					sender.sendMessage("test" + sqle.getErrorCode());
				}
			}
			else
			{
				// The missing-entry text reuses the checkban locale key and is sent without
				// colour-code translation.
				sender.sendMessage(localesConfig.getString(config.getString("Options.Generals.language")+".checkban_NoEntry"));
				mc_conn.close(conn);
				return true;
			}
			mc_conn.close(conn);
		}
		return true;
	}
	
	public boolean onCommand(CommandSender sender,Command cmd,String label,String[] args)
	{
		String path = "";
		
		// A rank is its index in this array, so banmanager.rank.1 is 0 and banmanager.rank.20 is
		// 19.
		String[] permissions = {"banmanager.rank.1","banmanager.rank.2","banmanager.rank.3","banmanager.rank.4","banmanager.rank.5","banmanager.rank.6","banmanager.rank.7","banmanager.rank.8","banmanager.rank.9","banmanager.rank.10","banmanager.rank.11","banmanager.rank.12","banmanager.rank.13","banmanager.rank.14","banmanager.rank.15","banmanager.rank.16","banmanager.rank.17","banmanager.rank.18","banmanager.rank.19","banmanager.rank.20"};
		boolean online = false;
		//wird 1 wenn rank hoeher
		boolean rank = false;
		boolean permission = false;
		boolean checkwarnPermission = false;
		boolean warnPermission = false;
		boolean syntax = false;
		boolean reason = false;
		
		int mode = 0;
		// Both default to -1, so someone with no rank permission compares below rank.1.
		int senderCount = -1;
		int playerCount = -1;
		Player player = null;
		
		// Only the two-argument form picks a reason. An unknown second word leaves path empty and
		// reason false, which ends in the no-reason message.
		if(args.length == 2)
		{
			if(args[1].equalsIgnoreCase("hack"))
			{
				path = "Options.Generals.ban.reason.Hack.name";
				reason = true;
			}else if(args[1].equalsIgnoreCase("beleidigung"))
			{
				path = "Options.Generals.ban.reason.Beleidigung.name";
				reason = true;
			}else if(args[1].equalsIgnoreCase("glitchusing"))
			{
				path = "Options.Generals.ban.reason.Glitchusing.name";
				reason = true;
			}else if(args[1].equalsIgnoreCase("bugusing"))
			{
				path = "Options.Generals.ban.reason.Bugusing.name";
				reason = true;
			}else if(args[1].equalsIgnoreCase("spam"))
			{
				path = "Options.Generals.ban.reason.spam.name";
				reason = true;
			}else if(args[1].equalsIgnoreCase("fremdwerbung"))
			{
				path = "Options.Generals.ban.reason.fremdwerbung.name";
				reason = true;
			}
		}
		//Schau Ob Spieler online ist!
		try
		{
			// getPlayerExact gives null when no online player has exactly that name.
			player = args.length > 0 ? plugin.getServer().getPlayerExact(args[0]) : null;
			online = true;
		}catch (NullPointerException e1)
		{
			online = false;	
			rank = true;
		}
		
		//Schaut noch einmal, ob der Spieler bei der Argumentabfrage als nicht Online ermittelt wurde. (Fall das Spieler nicht existiert)
		if(player == null)
		{
			// An absent or offline target has no permissions to compare, so the rank check is
			// passed for it.
			online = false;	
			rank = true;
		}
		else
		{
			// A target with banmanager.bypass keeps rank false, so warning them stops at the
			// not-enough-rank message.
			if(!player.hasPermission("banmanager.bypass"))
			{
				//Ermittelt den Rang des Senders und des zu warnenden!
				for(int i = 0; i < permissions.length;i++)
				{
					// Because the loop runs to the end, each count holds the highest rank index
					// the player or sender has.
					if(player.hasPermission(permissions[i]))
					{
						playerCount = i;
					}
					if(sender.hasPermission(permissions[i]))
					{
						senderCount = i;
					}
				}
				
				//Schaut ob ranghoehrer
				if(senderCount >= playerCount)
				{
					// Example: a sender with rank.5 (index 4) and a target with rank.3 (index 2)
					// gives 4 >= 2, so the warning may go on. The reverse case leaves rank false.
					rank = true;
					online = true;
				}
			}
			else
			{
				online = true;
			}
		}
		//Startet sozusagen die Syntaxpruefung.
		
		if(sender.hasPermission("banmanager.warn.checkwarn") || sender.hasPermission("banmanager.*"))
		{
			checkwarnPermission = true;
		}
		if(sender.hasPermission("banmanager.warn.warn") || sender.hasPermission("banmanager.*"))
		{
			warnPermission = true;
		}
		
		// The checkwarn permission is tested first. With one argument it selects mode 1 and
		// returns without looking at the warn permission.
		if(checkwarnPermission == true)
		{
			permission = true;	
			if(args.length == 1)
			{
				syntax = true;
				mode = 1;
				return warn(online,rank,permission,syntax,reason,mode,sender,args[0],null,player,path);
			}
		}
		// Two arguments with the warn permission select mode 2. A player name alone never reaches
		// this mode.
		if(warnPermission == true)
		{
			permission = true;
			if(args.length == 2)
			{
				syntax = true;
				mode = 2;
				return warn(online,rank,permission,syntax,reason,mode,sender,args[0],args[1],player,path);
			}
		}
		
		// Mode 0 is left. With no permission the sender gets noPermissions; otherwise the rank or
		// syntax message ends the call.
		warn(online,rank,permission,syntax,reason,mode,sender,null,null,player,path);
	
		return true;
		
	}
}
