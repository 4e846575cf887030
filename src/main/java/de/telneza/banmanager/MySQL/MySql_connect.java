package de.telneza.banmanager.MySQL;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * Opens JDBC connections (jdbc:mysql://host/database) and runs plain SQL on them. A null
 * connection throws a NullPointerException.
 */
public class MySql_connect
{
	
	/**
	 * Returns null when the database cannot be reached.
	 */
	public Connection Connect(String url, String user, String password)
	{
		try
		{
			return DriverManager.getConnection(url, user, password);
		}
		catch(SQLException sqle)
		{
			System.out.println("[BanManager] Keine Verbindung zur Datenbank: " + sqle.getMessage());
			return null;
		}
	}
	
	/**
	 * Runs one statement; true where it ran.
	 */
	public boolean querySQL(Connection conn, String sql)
	{
		try
		{
			Statement st = conn.createStatement();
			try
			{
				st.execute(sql);
			}
			finally
			{
				st.close();
			}
			return true;
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Closes the connection, and with it its statements and rows.
	 */
	public void close(Connection conn)
	{
		try
		{
			conn.close();
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
		}
	}
	
	/**
	 * Runs one query and hands back its rows; null where it fails. Closing the rows closes their
	 * statement.
	 */
	public ResultSet getSQL(Connection conn, String sql)
	{
		try
		{
			Statement st = conn.createStatement();
			st.closeOnCompletion();
			return st.executeQuery(sql);
		}
		catch(SQLException sqle)
		{
			sqle.printStackTrace();
			return null;
		}
	}
}
