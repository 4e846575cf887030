/*
 * Checks what a join does: kick a player whose ban is still running, lift an ended ban, tell an op
 * about another version on the update server, and turn everyone away while the database is down.
 * Ban rows are written straight into the table beforehand, with banTime in the yyyy/MM/dd HH:mm:ss
 * form the plug-in reads.
 */
package de.telneza.banmanager;

import static de.telneza.banmanager.TestServer.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

/** Jobs 11, 14 and 15: what a join checks. */
class JoinIT extends ServerTestBase
{
	@Test
	void bannedPlayerIsKickedWithTheTimeLeftAndAnExpiredBanIsLifted() throws Exception
	{
		SimpleDateFormat format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		long now = System.currentTimeMillis();
		// Bob's ban ends in 1:59:30, Carl's has ended a second ago
		TestServer.execute("INSERT INTO banlist (username,banned,aktualreason,banTime,banner,count) VALUES ('Bob',1,'Hack',?,'Alice',1),('Carl',1,'spam',?,'Alice',1)",
				format.format(new Date(now + 7170000)), format.format(new Date(now - 1000)));
		String out = server.run("join Bob");
		// 7170000 ms is 1 h 59 min 30 s; by the time of the join slightly less is left, and the
		// seconds are dropped, giving 1 hour and 59 minutes.
		assertTrue(out.contains("kick Bob: Du bist noch für 1 Stunden und 59 Minuten gebannt! Grund: Hack"), out);
		out = server.run("join Carl");
		assertTrue(out.contains("to Carl: Bitte beachte in Zukunft die Regeln!"), out);
		assertFalse(out.contains("kick Carl"), out);
		// An ended ban sends a reminder instead of a kick and sets banned to 0.
		assertEquals("0", row("SELECT banned FROM banlist WHERE username='Carl'"));
	}
	
	@Test
	void bannedPlayerIsKickedWhileTheUpdateServerOrTheWarningDateCannotBeRead() throws Exception
	{
		server.stop();
		// Port 1 makes the update server unreachable, and the warning date becomes unparsable; the
		// ban kick must happen anyway.
		server = TestServer.start(folder, TestServer.CONFIG.replace("url: jdbc:mysql://localhost/", "url: jdbc:mysql://localhost:1/").replace("2099/01/01", "01.01.2099"));
		TestServer.execute("INSERT INTO banlist (username,banned,aktualreason,banTime,banner,count) VALUES ('Bob',1,'Hack','2099/01/01 00:00:00','Alice',1)");
		String out = server.run("join Bob");
		assertTrue(out.contains("kick Bob: Du bist noch für"), out);
	}
	
	@Test
	void opIsToldOfAnotherVersionOnTheUpdateServer() throws Exception
	{
		String out = server.run("join Alice op");
		assertTrue(out.contains("to Alice: [§9BanManager§r] §aEs ist eine neue Version verfuegbar! §r§nhttp://localhost/BanManager-1.1.jar"), out);
		// Only the op is told; a plain player gets no notice.
		assertFalse(server.run("join Bob").contains("neue Version"));
	}
	
	@Test
	void joinIsKickedWhileTheDatabaseCannotBeReached() throws Exception
	{
		server.stop();
		// Unlike the previous test, this changes the Mysql host itself, not the update url.
		server = TestServer.start(folder, TestServer.CONFIG.replace("host: jdbc:mysql://localhost/", "host: jdbc:mysql://localhost:1/"));
		assertTrue(server.run("join Bob").contains("kick Bob: Es besteht gerade keine Verbindung zur Datenbank!"));
	}
}
