/*
 * Checks that the monitor of a newly made connection pool writes a status line to log4j.
 */
package com.telbenia.common.db;

import static org.junit.Assert.assertTrue;

import java.io.StringWriter;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.Test;

import com.telbenia.common.cfg.objectserver.ConfigManager;

public class DBPoolManagerTest {

	@Test
	public void monitorLogsThePoolStatus() throws Exception {
		ConfigManager.makeInstance("ugeon-home");
		DBPoolManager manager = DBPoolManager.getInstance();
		StringWriter out = new StringWriter();
		// An appender on the monitor class's logger captures the logged text in memory.
		Logger.getLogger(DBPoolManager.DBConnectionPool.PoolMonitor.class)
				.addAppender(new WriterAppender(new SimpleLayout(), out));

		// a new pool's monitor logs its status at once, then every period
		manager.new DBConnectionPool("default");
		// Polls up to 100 times at 100 ms, about 10 seconds in all, because the status line is
		// logged asynchronously.
		for (int i = 0; i < 100 && !out.toString().contains("Connection default POOL STATUS"); i++) {
			Thread.sleep(100);
		}
		assertTrue(out.toString(), out.toString().contains("Connection default POOL STATUS"));
	}
}
