/*
 * Drives the ban, unban, checkban, banlist, kick, banhelp and banreasons commands by typing
 * console lines, where "join X perms" brings a player online with those permissions and "X /cmd"
 * runs a command as that player. Each test then checks the printed messages and the banlist rows.
 * ServerTestBase gives every test an empty database and a freshly started server, so ids start at
 * 1 and a plain SELECT sees only that test's rows. Each run call returns only what was printed
 * during it.
 */
package de.telneza.banmanager;

import static de.telneza.banmanager.TestServer.row;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;

/** Jobs 2 to 8: the commands as players type them, with the rules they rest on. */
class CommandsIT extends ServerTestBase
{
	@Test
	void banKicksAnOnlineTargetAndRecordsItsIp() throws Exception
	{
		server.run("join Alice op", "join Bob");
		// The typed reason "hack" comes back as the configured name "Hack", so reasons are matched
		// without regard to case.
		String out = server.run("Alice /ban Bob hack");
		assertTrue(out.contains("kick Bob: Du wurdest vom Server gebannt! Grund: Hack"), out);
		assertTrue(out.contains("broadcast: Bob wurde von Alice wegen Hack gebannt!"), out);
		// The target was online, so an address was stored and "ip IS NOT NULL" reads 1; row joins
		// the columns with " | ".
		assertEquals("Bob | 1 | Hack | Alice | 1 | 1", row("SELECT username, banned, aktualreason, banner, count, ip IS NOT NULL FROM banlist"));
	}
	
	@Test
	void banOfAnOfflineNameAndBanAgain() throws Exception
	{
		server.run("join Alice op");
		assertTrue(server.run("Alice /ban Carl spam").contains("broadcast: Carl wurde von Alice wegen spam gebannt!"));
		// An offline target leaves ip null, and lastreason stays null on a first ban.
		assertEquals("Carl | spam | null | 1 | null", row("SELECT username, aktualreason, lastreason, count, ip FROM banlist"));
		assertTrue(server.run("Alice /ban Carl hack").contains("broadcast: Carl wurde von Alice wegen Hack gebannt!"));
		// A second ban updates the same row: the old reason moves to lastreason and count goes
		// from 1 to 2.
		assertEquals("Carl | 1 | Hack | spam | 2", row("SELECT username, banned, aktualreason, lastreason, count FROM banlist"));
	}
	
	@Test
	void aRenamedReasonBansForItsTimeAndStandsInTheWarning() throws Exception
	{
		// The server is stopped first, so local.yml and a config that renames the Hack reason can
		// be written before the next start reads them.
		server.stop();
		Files.writeString(new File(folder, "plugins/BanManager/local.yml").toPath(), "de:\n  warn_warn: Du wurdest von %wplayer% wegen %reason% verwarnt!\n");
		// The replace puts a ban section just before the warn key of CONFIG.
		server = TestServer.start(folder, TestServer.CONFIG.replace("    warn:\n", "    ban:\n      reason:\n        Hack:\n          name: Cheat$\n    warn:\n"));
		// "cheat$" matches the renamed reason, and the warning typed as "hack" is shown with the
		// new name.
		server.run("join Alice banmanager.*", "Alice /ban Carl cheat$", "Alice /warn Dora hack");
		String out = server.run("join Carl", "join Dora");
		assertTrue(out.contains("kick Carl: Du bist noch für"), out);
		assertTrue(out.contains("to Dora: Du wurdest von Alice wegen Cheat$ verwarnt!"), out);
	}
	
	@Test
	void banRefusesWrongSyntaxHigherRankMissingPermissionAndUnknownReason() throws Exception
	{
		// The rank 3 sender faces a rank 5 target and a player without any permission.
		server.run("join Alice banmanager.ban banmanager.rank.3", "join Boss banmanager.rank.5", "join Bob");
		assertTrue(server.run("Alice /ban Bob").contains("to Alice: Syntax: /ban <player> <Grund>"));
		assertTrue(server.run("Alice /ban Boss hack").contains("to Alice: Du bist nicht hoch genug um diesen Befehl auszuführen!"));
		assertTrue(server.run("Bob /ban Carl hack").contains("to Bob: Du hast keine Berechtigungen dafür!"));
		assertTrue(server.run("Alice /ban Bob quatsch").contains("to Alice: Das ist kein Grund!"));
		// None of the four refused commands wrote a row, so row finds none and gives null.
		assertNull(row("SELECT * FROM banlist"));
	}
	
	@Test
	void unbanLiftsTheBanOnce() throws Exception
	{
		server.run("join Alice op", "Alice /ban Carl hack");
		assertTrue(server.run("Alice /unban Carl").contains("to Alice: Der Spieler Carl ist jetzt nicht mehr Gebannt!"));
		// Unban keeps the row and only sets banned to 0, which is why the second unban is refused.
		assertEquals("0", row("SELECT banned FROM banlist"));
		assertTrue(server.run("Alice /unban Carl").contains("to Alice: Der Spieler ist nicht gebannt!"));
	}
	
	@Test
	void checkbanShowsTheRowByNameOrId() throws Exception
	{
		server.run("join Alice op", "Alice /ban Carl hack");
		String out = server.run("Alice /checkban Carl");
		assertTrue(out.contains("to Alice: ------ Banneintrag 1------\nto Alice: Username: Carl\nto Alice: BannStatus: Gebannt\n"
				+ "to Alice: Aktueller Grund: Hack\n"), out);
		assertTrue(out.contains("to Alice: Banner: Alice\nto Alice: Bann Anzahl: 1\nto Alice: ip: -- Offline Ban --"), out);
		// Looking up by id 1 prints exactly what the lookup by name printed.
		assertEquals(out, server.run("Alice /checkban 1"));
	}
	
	@Test
	void banlistListsEveryRow() throws Exception
	{
		server.run("join Alice op");
		assertTrue(server.run("Alice /banlist").contains("to Alice: --- Keine Einträge ---"));
		server.run("Alice /ban Carl hack", "Alice /ban Dora spam");
		// Rows are listed with their ids, in the order they were banned.
		assertTrue(server.run("Alice /banlist").contains("to Alice: [1] Carl\nto Alice: [2] Dora"));
	}
	
	@Test
	void commandsCloseTheirConnections() throws Exception
	{
		server.run("join Alice banmanager.*");
		// connection ids only grow, so those above this one were opened meanwhile
		String last = row("SELECT CONNECTION_ID()");
		server.run("Alice /ban Carl", "Alice /ban Carl hack", "Alice /checkban Carl", "join Bob");
		// CONNECTION_ID() here is this query's own connection, so it is left out; 0 means every
		// command, the refused one and the join included, closed what it opened.
		assertEquals("0", row("SELECT COUNT(*) FROM information_schema.PROCESSLIST WHERE ID > " + last + " AND ID <> CONNECTION_ID()"));
	}
	
	@Test
	void banhelpListsTheCommands() throws Exception
	{
		server.run("join Alice banmanager.banhelp");
		String out = server.run("Alice /banhelp");
		assertTrue(out.contains("to Alice: ------ Bannmanger Befehle ------"), out);
		assertTrue(out.contains("to Alice: /banreasons            || Zeigt alle banreasons"), out);
	}
	
	@Test
	void banreasonsListsTheConfiguredNames() throws Exception
	{
		server.run("join Alice banmanager.banreasons");
		String out = server.run("Alice /banreasons");
		assertTrue(out.contains("to Alice: ------ Bann Gründe ------\nto Alice: [Hack] Hack\n"), out);
		assertTrue(out.contains("to Alice: [Spam] spam\nto Alice: [fremdwerbung] fremdwerbung"), out);
	}
	
	@Test
	void kickNeedsAHigherRank() throws Exception
	{
		server.run("join Alice banmanager.kick banmanager.rank.3", "join Bob banmanager.rank.3", "join Carl banmanager.rank.2", "join Dora banmanager.bypass");
		// An equal rank is refused, and so is a target holding banmanager.bypass.
		assertTrue(server.run("Alice /kick Bob spam").contains("to Alice: Du bist nicht hoch genug um diesen Befehl auszuführen!"));
		assertTrue(server.run("Alice /kick Dora spam").contains("to Alice: Du bist nicht hoch genug um diesen Befehl auszuführen!"));
		String out = server.run("Alice /kick Carl spam");
		assertTrue(out.contains("broadcast: Carl wurde gerade von Alice vom Server gekickt! Grund: spam"), out);
		assertTrue(out.contains("kick Carl: Du wurdest gerade von Alice gekickt!"), out);
		// The first kick took the target offline, so a repeat is refused.
		assertTrue(server.run("Alice /kick Carl spam").contains("to Alice: Der Spieler ist nicht online!"));
	}
}
