package com.telbenia.gisp.gateway.rest;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import com.telbenia.common.cfg.objectserver.ConfigManager;

/**
 * Loads the configuration of the home folder (context parameter UGEONSERVER_HOME, else the
 * environment or system property of that name) before any servlet is created.
 */
public class StartupListener implements ServletContextListener {

	public void contextInitialized(ServletContextEvent event) {
		try {
			ConfigManager.makeInstance(event.getServletContext().getInitParameter("UGEONSERVER_HOME"));
		} catch (Exception e) {
			// Thrown unchecked so the deployment fails instead of servlets starting without a
			// configuration.
			throw new IllegalStateException("configuration not loaded: " + e.getMessage(), e);
		}
	}

	/**
	 * Nothing to release.
	 */
	public void contextDestroyed(ServletContextEvent event) {
	}
}
