/*
 * Follows the plug-in through two starts on one folder. The first start, without config.yml,
 * writes config.yml and local.yml with placeholder settings, disables itself and leaves its
 * commands unknown. After the test puts in real database settings and sets firststart to false,
 * the second start enables the plug-in, creates the banlist and warnlist tables, and serves
 * commands until the stop disables it again.
 */
package de.telneza.banmanager;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 1: the first start, the start once the MySQL settings are in config.yml, and the stop. */
class StartIT
{
	@Test
	void firstStartWritesTheFilesAndDisablesItselfUntilTheMysqlSettingsAreSet(@TempDir File folder) throws Exception
	{
		TestServer.resetDatabase();
		TestServer first = new TestServer(folder);
		String out = first.start();
		assertTrue(out.contains("[BanManager] Ueberpruefe die Mysql-Daten in der Config.yml"), out);
		assertTrue(out.contains("[BanManager] Plugin ist Deaktiviert!"), out);
		assertFalse(out.contains("Plugin ist Aktiviert!"), out);
		assertTrue(first.file("local.yml").contains("noPermissions: Du hast keine Berechtigungen dafür!"));
		assertTrue(first.run("/banlist").contains("to CONSOLE: Unknown command."));
		first.stop();
		
		String config = first.file("config.yml");
		assertTrue(config.contains("firststart: true"), config);
		// The placeholders are replaced with the same test database settings that CONFIG holds.
		config = config.replace("database: Database", "database: banmanager_test").replace("user: User", "user: banmanager")
				.replace("password: Password", "password: banmanager").replace("firststart: true", "firststart: false");
		Files.writeString(new File(folder, "plugins/BanManager/config.yml").toPath(), config);
		
		TestServer second = new TestServer(folder);
		assertTrue(second.start().contains("[BanManager] Plugin ist Aktiviert!"));
		// A non-null row means the table was created.
		assertNotNull(TestServer.row("SHOW TABLES LIKE 'banlist'"));
		assertNotNull(TestServer.row("SHOW TABLES LIKE 'warnlist'"));
		assertTrue(second.run("/banlist").contains("to CONSOLE: --- Keine Einträge ---"));
		assertTrue(second.stop().contains("[BanManager] Plugin ist Deaktiviert!"));
	}
}
