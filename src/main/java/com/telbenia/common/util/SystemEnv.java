package com.telbenia.common.util;

import java.io.IOException;

public class SystemEnv {

	/** The environment variable, else the system property of that name, else null. */
	public static String getEnv(String name) throws IOException {
		String value = System.getenv(name);
		// The environment wins over a system property of the same name.
		return (value != null) ? value : System.getProperty(name);
	}
}
