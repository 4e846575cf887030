package de.telneza.banmanager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import standin.ConsoleServer;

/**
 * The built plug-in jar in the plugins/ folder of a stand-in server (stubs/), against the test
 * database of README. Each call gives what the server printed meanwhile.
 */
class TestServer
{
	static final String DB = "jdbc:mysql://localhost/banmanager_test";
	
	/** config.yml as an admin leaves it after the first start; a test replaces parts of it. */
	static final String CONFIG = """
			Options:
			  Mysql:
			    host: jdbc:mysql://localhost/
			    database: banmanager_test
			    user: banmanager
			    password: banmanager
			    firststart: false
			  Update:
			    url: jdbc:mysql://localhost/banmanager_test
			    user: banmanager
			    password: banmanager
			  Generals:
			    warn:
			      del_next_time: 2099/01/01
			""";
	
	final File folder;
	private ConsoleServer server;
	
	TestServer(File folder)
	{
		this.folder = folder;
	}
	
	interface Action
	{
		void run() throws Exception;
	}
	
	/** Empties the database and makes the update server's stand-in table of stubs/. */
	static void resetDatabase() throws Exception
	{
		execute("DROP TABLE IF EXISTS banlist, warnlist");
		for(String sql : Files.readString(Paths.get("stubs/update-server.sql")).split(";"))
		{
			if(!sql.isBlank())
			{
				execute(sql);
			}
		}
	}
	
	/** Writes config.yml, then starts the server. */
	static TestServer start(File folder, String config) throws Exception
	{
		TestServer server = new TestServer(folder);
		File data = new File(folder, "plugins/BanManager");
		data.mkdirs();
		Files.writeString(new File(data, "config.yml").toPath(), config);
		server.start();
		return server;
	}
	
	String start() throws Exception
	{
		return capture(() -> {
			new File(folder, "plugins").mkdirs();
			Files.copy(Paths.get(System.getProperty("plugin.jar")), new File(folder, "plugins/BanManager.jar").toPath(), StandardCopyOption.REPLACE_EXISTING);
			server = new ConsoleServer(folder);
			server.start();
		});
	}
	
	/** Runs console lines as they are typed. */
	String run(String... lines) throws Exception
	{
		return capture(() -> {
			for(String line : lines)
			{
				server.run(line);
			}
		});
	}
	
	String stop() throws Exception
	{
		return capture(() -> server.stop());
	}
	
	String file(String name) throws IOException
	{
		return Files.readString(new File(folder, "plugins/BanManager/" + name).toPath());
	}
	
	private static String capture(Action action) throws Exception
	{
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, StandardCharsets.UTF_8));
		try
		{
			action.run();
		}
		finally
		{
			System.setOut(console);
		}
		console.print(printed.toString(StandardCharsets.UTF_8));
		return printed.toString(StandardCharsets.UTF_8);
	}
	
	private static Connection connect() throws SQLException
	{
		return DriverManager.getConnection(DB, "banmanager", "banmanager");
	}
	
	static void execute(String sql, Object... params) throws SQLException
	{
		try(Connection conn = connect(); PreparedStatement ps = conn.prepareStatement(sql))
		{
			for(int i = 0; i < params.length; i++)
			{
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}
	
	/** The columns of the first row joined by " | ", or null where there is none. */
	static String row(String sql) throws SQLException
	{
		try(Connection conn = connect(); ResultSet rs = conn.createStatement().executeQuery(sql))
		{
			if(!rs.next())
			{
				return null;
			}
			StringBuilder row = new StringBuilder(String.valueOf(rs.getObject(1)));
			for(int i = 2; i <= rs.getMetaData().getColumnCount(); i++)
			{
				row.append(" | ").append(rs.getObject(i));
			}
			return row.toString();
		}
	}
}
