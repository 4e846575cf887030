/*
 * Handles the player-only ban command. onCommand checks the arguments, matches the typed reason
 * against the configured reason names and compares the rank permissions of sender and target, then
 * passes the outcomes to banning as flags. banning sends a localized message for the first failed
 * check. Otherwise it updates the banlist row for the name, or inserts one if none exists, kicks
 * an online target and broadcasts the ban. The ban end time comes from getNewTimes, which adds the
 * reason's configured offsets to the current time, and every write goes through executeUpdate.
 */
package de.telneza.banmanager.CommandListener;

import de.telneza.banmanager.MySQL.MySql_connect;
import de.telneza.banmanager.main;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

public class CL_ban implements CommandExecutor{
	/**
	 * Supplies the in-memory config used for MySQL settings, reason names and time offsets, plus
	 * access to the server for lookups, kicks and broadcasts.
	 */
	private main plugin;

	public CL_ban (main plugin){
	    this.plugin = plugin;
    }

	@SuppressWarnings("deprecation")
	private String getNewTimes(String reason){
		Date date = new Date();
		Date d2 = null;
        // The same pattern shapes both the text that is parsed and the returned string, which
        // banning stores as banTime.
        DateFormat f = new SimpleDateFormat ("yyyy/MM/dd HH:mm:ss");
        String path = "";
		int year, month, day, hour, minutes, seconds;
		String newMonth, newDay, newHour, newMinutes, newSeconds;
		// Matches against the in-memory config, while onCommand matched against config.yml read
		// from disk. path here is the reason's section without ".name", so the time keys below are
		// its siblings.
		if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.Hack.name"))){path = "Options.Generals.ban.reason.Hack";}
		else if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.Beleidigung.name"))){path = "Options.Generals.ban.reason.Beleidigung";}
		else if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.Glitchusing.name"))){path = "Options.Generals.ban.reason.Glitchusing";}
		else if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.Bugusing.name"))){path = "Options.Generals.ban.reason.Bugusing";}
		else if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.spam.name"))){path = "Options.Generals.ban.reason.spam";}
		else if(reason.equalsIgnoreCase(plugin.getConfig().getString("Options.Generals.ban.reason.fremdwerbung.name"))){path = "Options.Generals.ban.reason.fremdwerbung";}
		
		// Each field is the current value plus the reason's configured offset, and getInt gives 0
		// for a missing key. getYear counts from 1900, so subtracting 100 and adding 2000 restores
		// the four-digit year.
		year = (date.getYear()-100+2000)+plugin.getConfig().getInt(path+".time_Jahr");
		month = (date.getMonth()+1)+plugin.getConfig().getInt(path+".time_Monat");
		day = (date.getDate())+plugin.getConfig().getInt(path+".time_Tage");
		hour = (date.getHours())+plugin.getConfig().getInt(path+".time_Stunde");
		minutes = (date.getMinutes())+plugin.getConfig().getInt(path+".time_Minute");
		seconds = (date.getSeconds())+plugin.getConfig().getInt(path+".time_Sekunde");
		// Only values below 10 get a leading zero. An overflowed value such as 80 seconds is
		// passed through unpadded for the parser to absorb.
		if(month<10){newMonth = "0".concat(""+month);}else{newMonth=""+month;}
        if(day<10){newDay = "0".concat(""+day);}else{newDay=""+day;}
        if(hour<10){newHour = "0".concat(""+hour);}else{newHour=""+hour;}
        if(minutes<10){newMinutes = "0".concat(""+minutes);}else{newMinutes=""+minutes;}
        if(seconds<10){newSeconds = "0".concat(""+seconds);}else{newSeconds=""+seconds;}
        
        // the lenient parser normalizes overflowing fields (e.g. month 13)
        try {
			// If parsing fails the trace is printed and d2 stays null.
			d2 = f.parse(year+"/"+newMonth+"/"+newDay+" "+newHour+":"+newMinutes+":"+newSeconds);
		} catch (ParseException exc) {
			exc.printStackTrace();
		}
        
        
        // Fields are read back from the parsed Date so the result is normalized. For example, 50
        // seconds plus a 30-second offset gives "80", which parses as the next minute with 20
        // seconds.
        year = (d2.getYear()-100+2000);
        month = (d2.getMonth()+1);
        day = d2.getDate();
        hour= d2.getHours();
        minutes= d2.getMinutes();
        seconds=d2.getSeconds();
        if(month<10){newMonth = "0".concat(""+month);}else{newMonth=""+month;}
        if(day<10){newDay = "0".concat(""+day);}else{newDay=""+day;}
        if(hour<10){newHour = "0".concat(""+hour);}else{newHour=""+hour;}
        if(minutes<10){newMinutes = "0".concat(""+minutes);}else{newMinutes=""+minutes;}
        if(seconds<10){newSeconds = "0".concat(""+seconds);}else{newSeconds=""+seconds;}
		return (year+"/"+newMonth+"/"+newDay+" "+newHour+":"+newMinutes+":"+newSeconds);
	}
	
	/**
	 * Binds every parameter with setString at 1-based positions, so numbers such as count arrive
	 * as text. The statement is closed in finally even when the update throws. SQLExceptions are
	 * printed and swallowed, so callers never learn that a write failed.
	 */
	private void executeUpdate(Connection conn, String sql, String... params){
		try{
			PreparedStatement statement = conn.prepareStatement(sql);
			try{
				for(int i=0;i<params.length;i++){
					statement.setString(i+1, params[i]);
				}
				statement.executeUpdate();
			}finally{
				statement.close();
			}
		}catch(SQLException e){
			e.printStackTrace();
		}
	}
	
	/**
	 * The checks run in the order syntax, rank, permission, reason, and only the first failing one
	 * sends its message. Message keys are the configured language plus a suffix from local.yml.
	 * The database connection is opened once the checks pass and closed when the command ends.
	 */
	private boolean banning(boolean online, boolean rank, boolean permission, boolean syntax, boolean reason,Player sender, String playername, String reasons, Player player, String path){
		// Both files are reloaded from disk on every call, so on-disk edits to messages or
		// language apply without a reload.
		File localesFile =new File(this.plugin.getDataFolder(), File.separator+"local.yml");
	    File configFile =new File(this.plugin.getDataFolder(), File.separator+"config.yml");
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		
		if(!syntax){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(config.getString("Options.Generals.language")+".ban_syntaxError")));
			return true;
		}
		
		if(!rank){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(config.getString("Options.Generals.language")+".kick_notEnaughRank")));
			return true;
		}
		
		if(!permission){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(config.getString("Options.Generals.language")+".noPermissions")));
			return true;
		}
		
		if(!reason){
			sender.sendMessage(ChatColor.translateAlternateColorCodes('&',locals.getString(config.getString("Options.Generals.language")+".ban_noReason")));
			return true;
		}
		
		
		// Both texts come from the locale section named by Options.Generals.language, and each
		// placeholder is filled with the sender, the typed target name and the reason's display
		// name.
		String kickbcMessage = locals.getString(config.getString("Options.Generals.language")+".broadcastBanMessage");
		String kickMessage = locals.getString(config.getString("Options.Generals.language")+".ban_kickMessage");
		// replace puts names and reasons in as they are, '$' and '\' included.
		kickMessage = kickMessage.replace("%kplayer%", sender.getName());
		kickMessage = kickMessage.replace("%tplayer%", playername);
		// path points at the reason's ".name" key, so %reason% becomes the configured display
		// name.
		kickMessage = kickMessage.replace("%reason%", config.getString(path));
		
		kickbcMessage = kickbcMessage.replace("%kplayer%", sender.getName());
		kickbcMessage = kickbcMessage.replace("%tplayer%", playername);
		kickbcMessage = kickbcMessage.replace("%reason%", config.getString(path));
		MySql_connect mc_conn = new MySql_connect();
		// The JDBC URL is the host value directly followed by the database name, so any separator
		// between them must be part of the configured host.
		Connection conn = mc_conn.Connect(this.plugin.getConfig().getString("Options.Mysql.host")+this.plugin.getConfig().getString("Options.Mysql.database"), this.plugin.getConfig().getString("Options.Mysql.user"), this.plugin.getConfig().getString("Options.Mysql.password"));
		ResultSet result;
		boolean listed;
		try {
			// Looks up the typed name as given. A row found means this is a repeat ban, and the
			// ResultSet stays open for the counters read below.
			PreparedStatement select = conn.prepareStatement("SELECT * FROM banlist WHERE username=?");
			select.setString(1, playername);
			result = select.executeQuery();
			listed = result.next();
		} catch (SQLException e){
			e.printStackTrace();
			// Without a working query nothing is written, and the command still returns true.
			mc_conn.close(conn);
			return true;
		}
		// For a listed name, the previous aktualreason moves into lastreason and the new reason
		// takes its place. count goes up by one and banned is set to 1.
		if(listed){
			try {
				try{
					// The ip column is only written when the target is online, taken from the host
					// name of their address.
					if(player!=null){
						executeUpdate(conn,"UPDATE banlist SET banned='1', lastreason=?,aktualreason=?,banTime=?,banner=?,count=?,ip=? WHERE username=?", result.getString("aktualreason"), plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName(), ""+(result.getInt("count")+1), player.getAddress().getHostName(), playername);
						player.kickPlayer(ChatColor.translateAlternateColorCodes('&',kickMessage));
						plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&',kickbcMessage));
					}else{
						executeUpdate(conn,"UPDATE banlist SET banned='1', lastreason=?,aktualreason=?,banTime=?,banner=?,count=? WHERE username=?", result.getString("aktualreason"), plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName(), ""+(result.getInt("count")+1), playername);
						plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&',kickbcMessage));
					}
				}catch(NullPointerException nullexx){
					// A NullPointerException anywhere in the block above lands here. The same
					// update then runs without ip and the broadcast is sent, with no kick.
					executeUpdate(conn,"UPDATE banlist SET banned='1', lastreason=?,aktualreason=?,banTime=?,banner=?,count=? WHERE username=?", result.getString("aktualreason"), plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName(), ""+(result.getInt("count")+1), playername);
					plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&',kickbcMessage));
				}
		    } catch (SQLException e){
		      // Raised by result.getString or getInt. The connection is closed and the command
		      // ends without a broadcast.
		      mc_conn.close(conn);
		      return true;
		    }
	    }else{	
			try{
				if(player!=null){
					// A first ban inserts banned=1 and count=1 as literals, and lastreason is not
					// set.
					executeUpdate(conn, "INSERT INTO banlist (username,banned,aktualreason,banTime,banner,count,ip) VALUES(?,1,?,?,?,1,?)", playername, plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName(), plugin.getServer().getPlayerExact(playername).getAddress().getHostName());
					// Unlike the listed branch, this kick text is a fixed German string plus the
					// reason's display name, not the localized ban_kickMessage.
					player.kickPlayer("Du wurdest vom Server gebannt! Grund: "+plugin.getConfig().getString(path));
					plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', kickbcMessage));
				}else{
					executeUpdate(conn, "INSERT INTO banlist (username,banned,aktualreason,banTime,banner,count) VALUES (?,1,?,?,?,1)", playername, plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName());
					plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', kickbcMessage));
				}
		    }catch(NullPointerException exe){
		    	// Reached on any NullPointerException in the online branch. It inserts the row
		    	// without ip and only broadcasts.
		    	executeUpdate(conn, "INSERT INTO banlist (username,banned,aktualreason,banTime,banner,count) VALUES (?,1,?,?,?,1)", playername, plugin.getConfig().getString(path), getNewTimes(reasons), sender.getName());
		    	plugin.getServer().broadcastMessage(ChatColor.translateAlternateColorCodes('&', kickbcMessage));
		    }
		}
		// Closed on every path that reaches here. The method always returns true, so Bukkit never
		// shows the command's usage text.
		mc_conn.close(conn);
		return true;
	}
	
	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args) {
		File configFile =new File(this.plugin.getDataFolder(), File.separator+"config.yml");
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		// Index i holds rank.(i+1), so a higher index means a higher rank.
		String[] permissions={"banmanager.rank.1","banmanager.rank.2","banmanager.rank.3","banmanager.rank.4","banmanager.rank.5","banmanager.rank.6","banmanager.rank.7","banmanager.rank.8","banmanager.rank.9","banmanager.rank.10","banmanager.rank.11","banmanager.rank.12","banmanager.rank.13","banmanager.rank.14","banmanager.rank.15","banmanager.rank.16","banmanager.rank.17","banmanager.rank.18","banmanager.rank.19","banmanager.rank.20"};
		boolean online = false, rank = false, permission = false, syntax = false, reason = false;
		int senderCount = -1;
		int playerCount = -1;
		Player player = null;
		String reasons = "", path="";
		// Console and other non-player senders get no reply at all.
		if(!(sender instanceof Player)){
			return true;
		}
		
		// Any argument count other than two leaves syntax false, so banning only sends
		// ban_syntaxError.
		if(args.length==2){
			reasons = args[1];
			path= "";
			// Reason names are matched case-insensitively against the configured names. path
			// keeps the config path of the matching ".name" key.
			if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.Hack.name"))){
				// An unmatched reason leaves reason false and path empty, which banning reports as
				// ban_noReason after the syntax, rank and permission checks.
				path = "Options.Generals.ban.reason.Hack.name"; reason = true;
			}else if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.Beleidigung.name"))){
				path = "Options.Generals.ban.reason.Beleidigung.name"; reason = true;
			}else if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.Glitchusing.name"))){
				path = "Options.Generals.ban.reason.Glitchusing.name"; reason = true;
			}else if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.Bugusing.name"))){
				path = "Options.Generals.ban.reason.Bugusing.name"; reason = true;
			}else if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.spam.name"))){
				path = "Options.Generals.ban.reason.spam.name"; reason = true;
			}else if(reasons.equalsIgnoreCase(config.getString("Options.Generals.ban.reason.fremdwerbung.name"))){
				path = "Options.Generals.ban.reason.fremdwerbung.name"; reason = true;
			}
			syntax = true;
			try{
				// getPlayerExact returns null for a target who is not online, which is handled
				// below.
				player = this.plugin.getServer().getPlayerExact(args[0]);
				online = true;
			}catch(NullPointerException np){
				online = false;
				rank = true;
			}
			// Offline targets skip the rank comparison entirely. A target holding
			// banmanager.bypass takes the last branch, where rank stays false, so banning refuses
			// with kick_notEnaughRank.
			if(player==null){
				online = false;
				rank = true;
			}else if(player.hasPermission("banmanager.bypass")==false){
				
				// Rank permissions rank.1..rank.20 sit at index 0..19, and each count ends up as
				// the highest index the player holds. Both start at -1, so someone holding none
				// ranks below someone holding only rank.1.
				for(int i=0;i<permissions.length;i++){
					// The loop keeps overwriting, so each count ends at the highest rank held, not
					// the first.
					if(player.hasPermission(permissions[i])){
						playerCount=i;
					}
					if(sender.hasPermission(permissions[i])){
						senderCount=i;
					}
				}
				
				// Equal ranks may ban each other. For example, a sender with rank.5 (index 4) can
				// ban a target with rank.3 (index 2), but not the reverse.
				if(senderCount>=playerCount){
					rank=true;
					online=true;
				}
			}else{
				online = true;
			}
			// Permission is granted by the wildcard node, op status or banmanager.ban.
			if(sender.hasPermission("banmanager.*")||sender.isOp()||sender.hasPermission("banmanager.ban")){
				permission = true;
			}
			if(syntax){
				// args[0] is stored with the casing the sender typed, and the banlist lookup uses
				// it as is.
				return banning(online, rank, permission, syntax, reason,(Player) sender, args[0], reasons, player, path);
			}else{
				return banning(online, rank, permission, syntax, reason,(Player) sender,null, reasons, null,path);
			}
		}else{
			return banning(online, rank, permission, syntax, reason,(Player) sender,null,reasons,null,path);
		}
	}

}
