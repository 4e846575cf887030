/*
 * Checks the warn command and how joins deal with warnings: a warning is stored in warnlist, the
 * third one bans, a warning given to an offline player is delivered at that player's next join,
 * and counts are lowered once their configured date has passed.
 */
package de.telneza.banmanager;

import static de.telneza.banmanager.TestServer.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Jobs 9, 10, 12 and 13: warnings, and what a join does with them. */
class WarnIT extends ServerTestBase
{
	@Test
	void warnIsRecordedAndBansAtTheLimit() throws Exception
	{
		server.run("join Alice banmanager.*", "join Bob");
		String out = server.run("Alice /warn Bob hack");
		assertTrue(out.contains("broadcast: Bob wurde von Alice verwarnt!"), out);
		// The target was online, so offline is 0 and the warning is not held back.
		assertEquals("Bob | Hack | Alice | 1 | 0", row("SELECT username, aktualreason, warner, count, offline FROM warnlist"));
		assertFalse(server.run("Alice /warn Bob spam").contains("kick Bob"));
		// The third warning bans and kicks, using that warning's reason for the ban.
		out = server.run("Alice /warn Bob spam");
		assertTrue(out.contains("kick Bob: Du wurdest vom Server gebannt! Grund: spam"), out);
		assertEquals("Bob | 1 | spam", row("SELECT username, banned, aktualreason FROM banlist"));
		// The warning count stays at 3 after the ban.
		assertEquals("3", row("SELECT count FROM warnlist"));
	}
	
	@Test
	void warnWithANameShowsTheStoredWarning() throws Exception
	{
		server.run("join Alice banmanager.*", "Alice /warn Carl beleidigung");
		assertTrue(server.run("Alice /warn Carl").contains("to Alice: Carl -> Aktueller Grund: Beleidigung warner: Alice Anzahl: 1"));
		assertTrue(server.run("Alice /warn Dora").contains("to Alice: Kein Eintrag!"));
		// Without a name the syntax is shown; with a name but no reason the stored warning is
		// shown instead.
		assertTrue(server.run("Alice /warn").contains("to Alice: Syntax: /warn <player> [reason]"));
	}
	
	@Test
	void warningGivenOfflineIsDeliveredOnceAtJoin() throws Exception
	{
		server.run("join Alice banmanager.*", "Alice /warn Carl hack");
		// The target was offline, so offline is 1 until the next join delivers the warning; a
		// second join prints nothing.
		assertEquals("1", row("SELECT offline FROM warnlist"));
		assertTrue(server.run("join Carl").contains("to Carl: Du wurdest von Alice verwarnt!"));
		assertFalse(server.run("join Carl").contains("verwarnt"));
	}
	
	@Test
	void warningsAreLoweredOnceWhenTheirDateHasCome() throws Exception
	{
		server.stop();
		// The date is moved into the past so the lowering is due at the next join; the console
		// warns without a player prefix.
		server = TestServer.start(folder, TestServer.CONFIG.replace("2099/01/01", "2017/04/01"));
		server.run("/warn Carl hack", "/warn Carl hack");
		assertEquals("2", row("SELECT count FROM warnlist"));
		TestServer.execute("INSERT INTO warnlist (id,username,aktualreason,warner,count,offline) VALUES (10000,'Dora','Hack','Alice',2,0)");
		server.run("join Carl");
		assertEquals("1", row("SELECT count FROM warnlist WHERE id=1"));
		// The second player's row is lowered by the first player's join as well, so the lowering
		// covers every row, not just the joining player's.
		assertEquals("1", row("SELECT count FROM warnlist WHERE id=10000"));
		server.run("join Carl");
		// A second join leaves the count at 1, so the lowering happens only once.
		assertEquals("1", row("SELECT count FROM warnlist WHERE id=1"));
	}
}
