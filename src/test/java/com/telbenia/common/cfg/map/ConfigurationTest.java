/*
 * Checks that Configuration.open rejects a color line that has too few components or a non-numeric
 * one.
 */
package com.telbenia.common.cfg.map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationTest {

	@Test
	public void aShortOrNonNumericLineFailsTheOpen() throws Exception {
		String[] bad = { "@COLOR(red, 255, 0)", "@COLOR(red, 255, x, 0)" };
		for (String line : bad) {
			File file = File.createTempFile("style", ".txt");
			file.deleteOnExit();
			Files.write(file.toPath(), ("@COLOR(black, 0, 0, 0)\n" + line + "\n").getBytes("UTF-8"));
			Configuration conf = new Configuration();
			// open reports false, yet the valid black line read before the bad line is still
			// available.
			assertFalse(line, conf.open(file.toURI().toString()));
			// The mask drops the alpha byte and leaves only the RGB value of black, which is 0.
			assertEquals(0, conf.GetColorValue("black").m_oColor.getRGB() & 0xffffff);
		}
	}
}
