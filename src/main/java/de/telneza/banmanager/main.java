/*
 * Sets up a ban, kick and warn plugin when the server enables it. It first writes or completes
 * local.yml with German message texts, then fills config.yml defaults. If the firststart flag is
 * still set, it disables itself. Otherwise it connects to MySQL, creates the banlist and warnlist
 * tables, and registers a join listener plus eight command executors, each built with this plugin
 * instance. The order matters: the config defaults must exist before the firststart flag is read.
 */
package de.telneza.banmanager;

import de.telneza.banmanager.CommandListener.CL_ban;
import de.telneza.banmanager.CommandListener.CL_banhelp;
import de.telneza.banmanager.CommandListener.CL_banreasons;
import de.telneza.banmanager.CommandListener.CL_checkBan;
import de.telneza.banmanager.CommandListener.CL_kick;
import de.telneza.banmanager.CommandListener.CL_showBanedPlayers;
import de.telneza.banmanager.CommandListener.CL_unban;
import de.telneza.banmanager.CommandListener.CL_warn;
import de.telneza.banmanager.Listener.JoinListener;
import de.telneza.banmanager.MySQL.MySql_connect;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin {

	/**
	 * Shared plugin manager, obtained when the instance is created; onEnable uses it only to
	 * register the join listener.
	 */
	PluginManager pm = getServer().getPluginManager();
	/**
	 * Built at construction time with this plugin, but registered only when onEnable gets past the
	 * firststart check.
	 */
	JoinListener joinlistener = new JoinListener(this);
	
	/**
	 * The executor fields are assigned only in onEnable after MySQL setup, so they stay null when
	 * the plugin disables itself on first start.
	 */
	private CL_ban executor_ban;
	private CL_unban executor_unban;
	private CL_checkBan executor_checkban;
	private CL_showBanedPlayers executor_banlist;
	private CL_banhelp executor_banhelp;
	private CL_banreasons executor_banreasons;
	private CL_kick executor_kick;
	private CL_warn executor_warn;
	
	/**
	 * Exposes this instance typed as Plugin for code that holds a reference to the main class.
	 */
	public Plugin plugin = this;
	
	@Override
	public void onEnable()
	{
		// Handles local.yml and is independent of config.yml, so it runs even when the plugin is
		// about to disable itself.
		createLocation();
		// Has to run before the firststart read. On a fresh install the key only exists as a
		// default of true, so the first enable saves a config with placeholder credentials and
		// stops; the admin then edits it and sets firststart to false.
		loadConfig();
		
		// Plugin stays disabled until the MySQL settings in the config have been checked
		if (getConfig().getBoolean("Options.Mysql.firststart"))
		{
			System.out.println("[BanManager] Ueberpruefe die Mysql-Daten in der Config.yml1");
			// Disabling alone does not end this method, so the return below is what keeps the
			// listener and commands from being registered.
			this.getServer().getPluginManager().disablePlugin(this);
			return;
		} else {
			// The boolean result is discarded, so the listener and commands are registered even
			// when the connection or table creation failed.
			loadMysql();
		}
		
		// Listener
		pm.registerEvents(joinlistener, this);
		
		// Commands
		executor_ban = new CL_ban(this);
		executor_unban = new CL_unban(this);
		executor_checkban = new CL_checkBan(this);
		executor_banlist = new CL_showBanedPlayers(this);
		executor_banhelp = new CL_banhelp(this);
		executor_banreasons = new CL_banreasons(this);
		executor_kick = new CL_kick(this);
		executor_warn = new CL_warn(this);
		// Each name must match a command declared in plugin.yml; otherwise getCommand returns null
		// and setExecutor throws, aborting the rest of enabling.
		getCommand("ban").setExecutor(executor_ban);
		getCommand("unban").setExecutor(executor_unban);
		getCommand("checkban").setExecutor(executor_checkban);
		getCommand("banlist").setExecutor(executor_banlist);
		getCommand("banhelp").setExecutor(executor_banhelp);
		getCommand("banreasons").setExecutor(executor_banreasons);
		getCommand("kick").setExecutor(executor_kick);
		getCommand("warn").setExecutor(executor_warn);
		
		// Printed only on the full path, after every executor is bound.
		System.out.println("[BanManager] Plugin ist Aktiviert!");
	}
	
	@Override
	public void onDisable()
	{
		// Only logs; no connection or listener is released here.
		System.out.println("[BanManager] Plugin ist Deaktiviert!");
		
	}
	
	/**
	 * Connects with the Options.Mysql settings and creates the banlist and warnlist tables. The
	 * return value reports whether that worked.
	 */
	public boolean loadMysql()
	{
		// Boxed flag that accumulates the results of both CREATE TABLE statements; it is only read
		// on the non-exception path.
		Boolean r1;
		MySql_connect mc_conn = new MySql_connect();
		Connection c_conn = null;
		
		try {
			c_conn = mc_conn
					.Connect(getConfig().getString("Options.Mysql.host")
							+ getConfig().getString("Options.Mysql.database"),
							getConfig().getString("Options.Mysql.user"),
							getConfig().getString("Options.Mysql.password"));
			// The banlist row keeps both the previous and current reason, the ban time as text,
			// who banned, a counter and the IP, keyed by an auto-increment id.
			r1 = mc_conn
					.querySQL(
							c_conn,
							"CREATE TABLE IF NOT EXISTS banlist (id INTEGER not NULL AUTO_INCREMENT, username VARCHAR(255),banned INT,lastreason VARCHAR(255),aktualreason VARCHAR(255),banTime VARCHAR(255),banner VARCHAR(255),count INT, ip VARCHAR(255), PRIMARY KEY(id)) ");
			// querySQL is the left operand of &&, so the warnlist statement always runs even if
			// the banlist one returned false; r1 ends true only when both did.
			r1 = mc_conn
					.querySQL(
							c_conn,
							"CREATE TABLE IF NOT EXISTS warnlist (id INTEGER not NULL AUTO_INCREMENT, username VARCHAR(255),aktualreason VARCHAR(255),warner VARCHAR(255),count INT,offline INT, PRIMARY KEY(id)) ")
					&& r1;
			
		} catch (NullPointerException ex) {
			// Only a NullPointerException is turned into false here; any other runtime exception
			// from the connection code propagates to onEnable.
			return false;
		}
		return r1;
	}
	
	/**
	 * Each addDefault only supplies a value for a missing key; with copyDefaults and saveConfig at
	 * the end, keys already in config.yml keep the admin's values and new keys are written out.
	 */
	public void loadConfig()
	{
		// Mysql
		getConfig().addDefault("Options.Mysql.host", "jdbc:mysql://localhost/");
		getConfig().addDefault("Options.Mysql.user", "User");
		getConfig().addDefault("Options.Mysql.password", "Password");
		getConfig().addDefault("Options.Mysql.database", "Database");
		getConfig().addDefault("Options.Mysql.firststart", true);
		
		// Update-Server
		getConfig().addDefault("Options.Update.url", "jdbc:mysql://203.0.113.10/example_db");
		getConfig().addDefault("Options.Update.user", "example_user");
		getConfig().addDefault("Options.Update.password", "DB_PASSWORD_PLACEHOLDER");
		
		// Generals
		if (getConfig().getBoolean("Options.Generals.bungeecord")
				|| getConfig().getBoolean("Options.Generals.bungeecord")) {
			// Setting a path to null removes it, so a true bungeecord entry is dropped from the
			// saved config; a false one stays.
			getConfig().set("Options.Generals.bungeecord", null);
		}
		getConfig().addDefault("Options.Generals.language", "de");
		
		// Warn

		// Häufigkeit
		getConfig().addDefault("Options.Generals.warn.count", 3);
		// Wann wird ein Warneintrag entfernt.
		getConfig().addDefault("Options.Generals.warn.del_next_time", "2017/04/01");
		// Wieviele Warneintraege werden entfernt.
		getConfig().addDefault("Options.Generals.warn.del_count", 1);
		
		// Bann Gruende (Block)
		
		// Grund Hack
		getConfig().addDefault("Options.Generals.ban.reason.Hack.name", "Hack");
		// Each reason's ban length is split into year, month, day, hour, minute and second fields.
		// Here Hack defaults to 0/0/2/0/0/0, which is two days.
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Hack.time_Sekunde", 0);
		// Grund Beleidigung
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.name", "Beleidigung");
		// Same layout as Hack; every predefined reason defaults to two days and differs only by
		// name.
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Beleidigung.time_Sekunde", 0);
		// Grund Glitchusing
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.name", "Glitchusing");
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Glitchusing.time_Sekunde", 0);
		// Grund Bugusing
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.name", "Bugusing");
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.Bugusing.time_Sekunde", 0);
		// Grund spam
		getConfig().addDefault("Options.Generals.ban.reason.spam.name", "spam");
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.spam.time_Sekunde", 0);
		// Grund fremdwerbung
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.name", "fremdwerbung");
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Jahr", 0);
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Monat", 0);
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Tage", 2);
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Stunde", 0);
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Minute", 0);
		getConfig().addDefault("Options.Generals.ban.reason.fremdwerbung.time_Sekunde", 0);
		
		
		// Without this, the defaults would only answer reads in memory and saveConfig would not
		// write the missing keys to disk.
		getConfig().options().copyDefaults(true);
		saveConfig();
	}
	
	public void createLocation()
	{
		// The file lives in the plugin's data folder next to config.yml.
		File localesFile = new File(getDataFolder(), File.separator + "local.yml");
		// Loaded before the existence check, so for a missing file locals starts empty and the
		// first branch fills it with set calls.
		FileConfiguration locals = YamlConfiguration.loadConfiguration(localesFile);
		// A new file gets the texts written directly. An existing file goes through addDefault
		// plus copyDefaults instead, so edited translations are kept and only absent keys are
		// added.
		if (!localesFile.exists())
		{
			// An IOException on save is printed, and the plugin keeps enabling even if local.yml
			// could not be written.
			try {
				
				// Sprache
				locals.createSection("de");
				// Only the "de" language section is populated, which matches the "de" default for
				// Options.Generals.language.
				locals.set("de.noPermissions", "Du hast keine Berechtigungen dafür!");
				locals.set("de.PlayerNotFound", "Der Spieler ist nicht online!");
				// Text inside percent signs is stored as literal placeholders; nothing here
				// substitutes player names or reasons.
				locals.set("de.broadcastBanMessage", "%tplayer% wurde von %kplayer% wegen %reason% gebannt!");
				locals.set("de.ban_noReason", "Das ist kein Grund!");
				locals.set("de.ban_syntaxError", "Syntax: /ban <player> <Grund>");
				locals.set("de.ban_kickMessage", "Du wurdest vom Server gebannt! Grund: %reason%");
				locals.set("de.banhelp_syntaxError", "Syntax: /banhelp");
				locals.set("de.banreasons_syntaxError", "Syntax: /banreasons");
				locals.set("de.banlist_syntaxError", "Syntax: /banlist");
				locals.set("de.unban_syntaxError", "Syntax: /unban <player>");
				locals.set("de.unban_playerNotBanned", "Der Spieler ist nicht gebannt!");
				locals.set("de.unban_unbanned", "Der Spieler %player% ist jetzt nicht mehr Gebannt!");
				locals.set("de.join_UnbannedAfterTime", "Bitte beachte in Zukunft die Regeln!");
				locals.set("de.checkban_NoEntry", "Kein Eintrag!");
				locals.set("de.checkban_syntaxError", "/checkban <player|ID>");
				// KICK
				locals.set("de.kick_syntaxError", "/kick <player> <reason>");
				locals.set("de.kick_notEnaughRank", "Du bist nicht hoch genug um diesen Befehl auszuführen!");
				locals.set("de.kick_kickedplayer", "Du wurdest gerade von %kplayer% gekickt!");
				locals.set("de.kick_bcKick", "%tplayer% wurde gerade von %kplayer% vom Server gekickt! Grund: %reason%");
				// WARN
				locals.set("de.warn_syntaxError", "Syntax: /warn <player> [reason]");
				locals.set("de.warn_bc_warn", "%tplayer% wurde von %wplayer% verwarnt!");
				// %maxwarn% refers to the warning threshold, whose default of 3 is set in
				// loadConfig under Options.Generals.warn.count.
				locals.set("de.warn_bc_max_warn", "%tplayer% hat %maxwarn% verwarnungen und wurde deshalb gebannt!");
				locals.set("de.warn_warn", "Du wurdest von %wplayer% verwarnt!");
				locals.set("de.warn_ban", "Du wurdest bereits zum %maxwarn%. mal verwarnt und wurdest deshalb gebannt!");
				
				// ENDE DER SPRACHEN
				
				locals.save(localesFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			// Keys here must be kept in step with the first branch, or existing installations will
			// not receive texts that new ones get.
			try {
				// Sprache
				locals.addDefault("de.noPermissions", "Du hast keine Berechtigungen dafür!");
				locals.addDefault("de.PlayerNotFound", "Der Spieler ist nicht online!");
				locals.addDefault("de.broadcastBanMessage", "%tplayer% wurde von %kplayer% wegen %reason% gebannt!");
				locals.addDefault("de.ban_noReason", "Das ist kein Grund!");
				locals.addDefault("de.ban_syntaxError", "Syntax: /ban <player> <Grund>");
				locals.addDefault("de.ban_kickMessage", "Du wurdest vom Server gebannt! Grund: %reason%");
				locals.addDefault("de.banhelp_syntaxError", "Syntax: /banhelp");
				locals.addDefault("de.banreasons_syntaxError", "Syntax: /banreasons");
				locals.addDefault("de.banlist_syntaxError", "Syntax: /banlist");
				locals.addDefault("de.unban_syntaxError", "Syntax: /unban <player>");
				locals.addDefault("de.unban_playerNotBanned", "Der Spieler ist nicht gebannt!");
				locals.addDefault("de.unban_unbanned", "Der Spieler %player% ist jetzt nicht mehr Gebannt!");
				locals.addDefault("de.join_UnbannedAfterTime", "Bitte beachte in Zukunft die Regeln!");
				locals.addDefault("de.checkban_NoEntry", "Kein Eintrag!");
				locals.addDefault("de.checkban_syntaxError", "/checkban <player|ID>");
				// KICK
				locals.addDefault("de.kick_syntaxError", "/kick <player> <reason>");
				locals.addDefault("de.kick_notEnaughRank", "Du bist nicht hoch genug um diesen Befehl auszuführen!");
				locals.addDefault("de.kick_kickedplayer", "Du wurdest gerade von %kplayer% gekickt!");
				locals.addDefault("de.kick_bcKick", "%tplayer% wurde gerade von %kplayer% vom Server gekickt! Grund: %reason%");
				// WARN
				locals.addDefault("de.warn_syntaxError", "Syntax: /warn <player> [reason]");
				locals.addDefault("de.warn_bc_warn", "%tplayer% wurde von %wplayer% verwarnt!");
				locals.addDefault("de.warn_bc_max_warn", "%tplayer% hat %maxwarn% verwarnungen und wurde deshalb gebannt!");
				// An existing file lacking this key receives this wording, while a fresh file gets
				// the variant written in the first branch.
				locals.addDefault("de.warn_warn", "Du wurdest gerade von %wplayer% verwarnt!");
				locals.addDefault("de.warn_ban", "Du wurdest bereits zum %maxwarn%. mal verwarnt und wurdest deshalb gebannt!");
				
				// ENDE DER SPRACHEN
				
				locals.options().copyDefaults(true);
				// Rewrites the whole file, so comments or formatting a user added to local.yml are
				// not preserved by the YAML save.
				locals.save(localesFile);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
}
