/*
 * A GET on DesktopServer must answer 200. Afterwards the shared ConfigManager must already hold
 * the example home's dem layer and its default database configuration.
 */
package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.cfg.objectserver.ConfigManager;

public class StartupTest {

	@Test
	public void listenerLoadsTheExampleHomeBeforeTheServlets() throws Exception {
		WebApp.Reply reply = WebApp.get("/DesktopServer");
		assertEquals(200, reply.status);
		assertNotNull(ConfigManager.getInstance().getBaseConfig().getLayer("dem"));
		assertNotNull(ConfigManager.getInstance().getBaseConfig().getDBConfig("default"));
	}
}
