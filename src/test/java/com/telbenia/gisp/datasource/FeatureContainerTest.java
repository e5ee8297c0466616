package com.telbenia.gisp.datasource;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.cfg.objectserver.ConfigManager;

public class FeatureContainerTest {

	/** The levels of the sat pyramid, with the vector layer roads_sat, whose name ends with sat, configured too. */
	@Test
	public void tileLevelsAreThoseOfTheLayerOnly() throws Exception {
		WebApp.url("/"); // loads the example home
		assertEquals(Arrays.asList(0, 1),
				FeatureContainer.getInstance().getTileLevels(ConfigManager.getInstance().getBaseConfig().getLayer("sat")));
	}
}
