/*
 * Forwards each logging call to a log4j logger obtained for the given class or name. The first
 * constructor call, from either overload, sets the shared flag and runs configurate under the
 * class lock, and later instances skip it. configurate takes a log configuration path from the
 * base config. It reads that path as XML when it ends in .xml in any letter case, and as a
 * properties file otherwise.
 */
package com.telbenia.common.log;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.PropertyConfigurator;
import org.apache.log4j.xml.DOMConfigurator;

public class Log4JWriter implements Logger {
	private static boolean isConfigured = false;
	private org.apache.log4j.Logger cat;

	public Log4JWriter(Class clazz) {
		cat = org.apache.log4j.Logger.getLogger(clazz);
		if (isConfigured == false) { // classic double-checking
			synchronized (Log4JWriter.class) {
				if (isConfigured == false) {
					// The flag is set before configuring, so a failed configuration is never
					// retried by later instances.
					isConfigured = true;
					configurate();
				}
			}
		}
	}

	public Log4JWriter(String name) {
		cat = org.apache.log4j.Logger.getLogger(name);
		if (isConfigured == false) { // classic double-checking
			synchronized (Log4JWriter.class) {
				if (isConfigured == false) {
					isConfigured = true;
					configurate();
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void configurate() {
		BaseConfig cfg = null;
		try {
			BaseConfig bcfg = ConfigManager.getInstance().getBaseConfig();
			if (bcfg.getLogConf().toLowerCase().endsWith(".xml") ) {
				DOMConfigurator.configure(bcfg.getLogConf());
			} else {
				PropertyConfigurator.configure(bcfg.getLogConf());
			}
		} catch (Exception e) {
			// Any failure, such as a missing config or a null path, falls back to the console
			// default; the warning can be logged because cat was assigned before configurate ran.
			BasicConfigurator.configure();
			warn(e.toString(), e);
		}
	}

	public void debug(Object message) {
		cat.debug(message);
	}

	public void debug(Object message, Throwable t) {
		cat.debug(message, t);
	}

	public void info(Object message) {
		cat.info(message);
	}

	public void info(Object message, Throwable t) {
		cat.info(message, t);
	}

	public void warn(Object message) {
		cat.warn(message);
	}

	public void warn(Object message, Throwable t) {
		cat.warn(message, t);
	}

	public void error(Object message) {
		cat.error(message);
	}

	public void error(Object message, Throwable t) {
		cat.error(message, t);
	}

	public void fatal(Object message) {
		cat.fatal(message);
	}

	public void fatal(Object message, Throwable t) {
		cat.fatal(message, t);
	}

	public boolean isDebugEnabled() {
		return cat.isDebugEnabled();
	}

	public boolean isInfoEnabled() {
		return cat.isInfoEnabled();
	}
}
