/*
 * Runs checks on each player join against the plugin's MySQL tables through a connection opened
 * when the listener is built. A join is refused outright when that connection could not be made.
 * Otherwise onJoin compares the plugin version with an update server and reduces all warning
 * counts once a configured date has passed, then moves that date on. It then shows a warning given
 * while the player was offline and clears the flag. Last, it kicks a player whose ban has not
 * ended, giving the time left, or lifts an ended ban.
 */
package de.telneza.banmanager.Listener;

import de.telneza.banmanager.MySQL.MySql_connect;
import de.telneza.banmanager.main;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.ChatColor;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class JoinListener implements Listener
{
	private main plugin;
	
	/**
	 * True only when the constructor got a connection. onJoin kicks every player while it is
	 * false.
	 */
	boolean b_joinReady = false;
	
	MySql_connect mc_conn = new MySql_connect();
	/**
	 * One connection, shared by all joins for the warnlist and banlist queries.
	 */
	Connection c_conn = null;
	
	public JoinListener(main plugin)
	{
		this.plugin = plugin;
		try
		{
			// While firststart is true no connection is opened, so c_conn stays null and joins are
			// refused.
			if(this.plugin.getConfig().getBoolean("Options.Mysql.firststart") == true)
			{
			}

			else
			{
				c_conn = mc_conn.Connect(this.plugin.getConfig().getString("Options.Mysql.host")+this.plugin.getConfig().getString("Options.Mysql.database"), this.plugin.getConfig().getString("Options.Mysql.user"), this.plugin.getConfig().getString("Options.Mysql.password"));
			}
		}catch(NullPointerException e)
		{
			b_joinReady = false;
		}
		
		if(c_conn != null)
		{
			b_joinReady = true;
		}
	}
	
	private static PreparedStatement prepare(Connection conn, String sql, Object... params) throws SQLException
	{
		PreparedStatement ps = conn.prepareStatement(sql);
		for(int i = 0; i < params.length; i++)
		{
			ps.setObject(i + 1, params[i]);
		}
		return ps;
	}
	
	/**
	 * Returns null on failure, so a later next() on it throws. Closing the rows closes their
	 * statement.
	 */
	private static ResultSet query(Connection conn, String sql, Object... params)
	{
		try
		{
			PreparedStatement ps = prepare(conn, sql, params);
			ps.closeOnCompletion();
			return ps.executeQuery();
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			return null;
		}
	}
	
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
	
	@EventHandler
	public void onJoin(PlayerJoinEvent e)
	{
		if(b_joinReady == false)
		{
			e.getPlayer().kickPlayer("Es besteht gerade keine Verbindung zur Datenbank!");
			return;
		}
		// The update-server connection is opened anew on each join, apart from the shared database
		// connection.
		Connection c_updateConn = mc_conn.Connect(plugin.getConfig().getString("Options.Update.url"), plugin.getConfig().getString("Options.Update.user"), plugin.getConfig().getString("Options.Update.password"));
		File localesFile = new File(plugin.getDataFolder(),File.separator + "local.yml");
		File configFile = new File(plugin.getDataFolder(),File.separator + "config.yml");
		FileConfiguration localesConfig = YamlConfiguration.loadConfiguration(localesFile);
		FileConfiguration config = YamlConfiguration.loadConfiguration(configFile);
		String sql = "SELECT * FROM banmanager_version";
		// An update server that cannot be reached or read gives no rows, and the join goes on.
		ResultSet rs = c_updateConn == null ? null : mc_conn.getSQL(c_updateConn, sql);
		// try-with-resources closes the update connection after the loop and skips the close when
		// the resource is null.
		try(c_updateConn)
		{
			while(rs != null && rs.next())
			{
				// The notice goes only to players with banmanager.seeupdate or operators, and only
				// when the stored version differs from the installed BanManager version, ignoring
				// case.
				if(!rs.getString("version").equalsIgnoreCase(plugin.getServer().getPluginManager().getPlugin("BanManager").getDescription().getVersion()) && (e.getPlayer().hasPermission("banmanager.seeupdate") || e.getPlayer().isOp()))
				{
					e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', "[&9BanManager&r] &aEs ist eine neue Version verfuegbar! &r&n" + rs.getString("link")));
				}
			}
		}
		catch(SQLException sqle)
		{
			
		}
		
		// Verwarnungen regelmaessig abbauen
		try
		{
			Date dnew = new Date();
			Date dcon = null;
			String warndeltime = config.getString("Options.Generals.warn.del_next_time");
			DateFormat df1 = new SimpleDateFormat("yyyy/MM/dd");
			
			try {
				dcon = df1.parse(warndeltime);
			} catch (ParseException | NullPointerException exc) {
			   // A missing or malformed date leaves the warnings as they are.
			   exc.printStackTrace();
			}
			String datetext = "";
			if(dcon != null && dnew.getTime() >= dcon.getTime())
			{
				// Date months are 0-based and years count from 1900, so +2 gives the following
				// month and +1900 the full year. Example: in March 2024, getMonth 2 gives 4 and
				// the next date is "2024/4/01".
				int newmonth = dnew.getMonth() + 2;
				int newyear = dnew.getYear() + 2000 - 100;
				datetext = newyear + "/" + newmonth + "/01";
				ResultSet getWarns = mc_conn.getSQL(c_conn, "SELECT * FROM warnlist");
				// count of each warning by its id
				Map<Integer, Integer> warnCounts = new LinkedHashMap<Integer, Integer>();
				try (getWarns) {
					while(getWarns.next())
					{
						warnCounts.put(getWarns.getInt("id"), getWarns.getInt("count"));
					}
					for(int k : warnCounts.keySet())
					{
						// Only counts of 1 or more are lowered by del_count. Example: count 3 with
						// del_count 1 is stored as 2.
						if(warnCounts.get(k) >= 1)
						{
							warnCounts.put(k, warnCounts.get(k) - config.getInt("Options.Generals.warn.del_count"));
							mc_conn.querySQL(c_conn, "UPDATE warnlist SET count='"+warnCounts.get(k)+"' WHERE id='"+k+"'");
						}
					}
					// The new date is saved only when reading and updating the warnings finished
					// without an SQLException.
					config.set("Options.Generals.warn.del_next_time", datetext);
					config.save(configFile);
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
		}catch(IOException ioe)
		{
			
		}
		

		// Reads the joining player's warning row to see whether a warning was given while they
		// were offline.
		ResultSet result2 = query(c_conn, "SELECT * FROM warnlist WHERE username=?", e.getPlayer().getName());
		try(result2)
		{
			int offline = 0;
			String warner = "";
			String reason = "";
			
			while(result2.next())
			{
				offline = result2.getInt("offline");
				warner = result2.getString("warner");
				reason = result2.getString("aktualreason");
			}
			
			// offline is 1 only for warnings given to absent players, and it stays 0 when the
			// player has no row.
			if(offline == 1)
			{
				String warn = localesConfig.getString(config.getString("Options.Generals.language")+".warn_warn");
				
				warn = warn.replace("%wplayer%", warner);
				warn = warn.replace("%tplayer%", e.getPlayer().getName());
				warn = warn.replace("%reason%", reason);
				
				// The flag is cleared before the message is sent, so the warning is shown at one
				// join only.
				update(c_conn, "UPDATE warnlist SET offline='0' WHERE username=?", e.getPlayer().getName());
				e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', warn));
			}
		} catch (SQLException e1)
		{
			e1.printStackTrace();
		}
		
		
		ResultSet result = query(c_conn, "SELECT * FROM banlist WHERE username=?", e.getPlayer().getName());
		
		try(result)
		{
			while(result.next())
			{
				if(result.getInt("banned") == 1)
				{
					// banTime is the end of the ban, stored as "yyyy/MM/dd HH:mm:ss".
					String bantime = result.getString("banTime");
					DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					Date d1 = new Date();
					Date d2 = null;
					
					try {
						d2 = df.parse(bantime);
					} catch (ParseException exc) {
					   exc.printStackTrace();
					}

					int jahr = d2.getYear();
					int month = d2.getMonth();
					int day = d2.getDate();
					int hour = d2.getHours();
					int minute = d2.getMinutes();
					int second = d2.getSeconds();
					
					int ajahr = d1.getYear();
					int amonth = d1.getMonth();
					int aday = d1.getDate();
					int ahour = d1.getHours();
					int aminute = d1.getMinutes();
					int asecond = d1.getSeconds();
					
					// The field-by-field differences between ban end and now become a remaining
					// time once the negatives below are carried.
					int restJahr = jahr - ajahr;
					int restMonth = month - amonth;
					int restDay = day - aday;
					int restHour = hour - ahour;
					int restMinute = minute - aminute;
					int restSecond = second - asecond;
					
					// Negative field differences are raised by a fixed 60 seconds or minutes, 24
					// hours, 30 days or 12 months, and one is taken from the next larger field.
					if(restJahr < 0)
					{
						restJahr = (ajahr-jahr)*-1;
					}
					
					if(restSecond < 0)
					{
						restSecond = 60+restSecond;
						restMinute--;
					}
					if(restMinute < 0)
					{
						restMinute = 60+restMinute;
						restHour--;
					}
					if(restHour < 0)
					{
						restHour = 24+restHour;
						restDay--;
					}
					if(restDay < 0)
					{
						restDay = 30+restDay;
						restMonth--;
					}
					if(restMonth < 0)
					{
						restMonth = 12+restMonth;
						restJahr--;
					}

					// Example: ban end 2024/05/03 10:00:00 and now 2024/04/28 12:30:00 give
					// minutes -30 to 30 with hours -3, hours to 21 with days -26, days to 4 with
					// months 0. The kick reads 4 days and 21 hours, and the message names the two
					// largest units.
					if(d1.getTime() <= d2.getTime())
					{
						if(restJahr >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restJahr+" Jahre und "+ restMonth +" Monate gebannt! Grund: " + result.getString("aktualreason"));
						}else if(restMonth >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restMonth+" Monate und "+ restDay +" Tage gebannt! Grund: " + result.getString("aktualreason"));
						}else if(restDay >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restDay+" Tage und "+ restHour +" Stunden gebannt! Grund: " + result.getString("aktualreason"));
						}else if(restHour >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restHour+" Stunden und "+ restMinute +" Minuten gebannt! Grund: " + result.getString("aktualreason"));
						}else if(restMinute >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restMinute+" Minuten und "+ restSecond +" Sekunden gebannt! Grund: " + result.getString("aktualreason"));
						}else if(restSecond >= 1)
						{
							e.getPlayer().kickPlayer("Du bist noch f\u00fcr "+restSecond+" Sekunden gebannt! Grund: " + result.getString("aktualreason"));
						}
					}
					else
					{
						// Once the end time has passed, the row is marked unbanned and the player
						// may stay.
						update(c_conn, "UPDATE banlist set banned='0' WHERE username=?", e.getPlayer().getName());
						e.getPlayer().sendMessage(ChatColor.translateAlternateColorCodes('&', localesConfig.getString(config.getString("Options.Generals.language")+".join_UnbannedAfterTime")));
					}
				}
			}
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}
}
