package de.telneza.banmanager;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

/** Each test: an empty database and a started server with TestServer.CONFIG, stopped after it. */
abstract class ServerTestBase
{
	@TempDir
	File folder;
	TestServer server;
	
	@BeforeEach
	void start() throws Exception
	{
		TestServer.resetDatabase();
		server = TestServer.start(folder, TestServer.CONFIG);
	}
	
	@AfterEach
	void stop() throws Exception
	{
		server.stop();
	}
}
