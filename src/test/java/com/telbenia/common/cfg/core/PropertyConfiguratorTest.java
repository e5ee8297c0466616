/*
 * Checks that PropertyConfigurator splits a comma list and gives an empty array, not null, for an
 * absent key.
 */
package com.telbenia.common.cfg.core;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class PropertyConfiguratorTest {

	@Test
	public void missingKeyGivesAnEmptyArray() throws Exception {
		File file = File.createTempFile("config", ".properties");
		file.deleteOnExit();
		Files.write(file.toPath(), "names = a, b,,c\n".getBytes("ISO-8859-1"));
		PropertyConfigurator conf = new PropertyConfigurator(file.getPath());
		// The value 'a, b,,c' yields three values, so the empty item between the two commas is not
		// counted.
		assertEquals(3, conf.getStringArray("names").length);
		assertEquals(0, conf.getStringArray("none").length);
	}
}
