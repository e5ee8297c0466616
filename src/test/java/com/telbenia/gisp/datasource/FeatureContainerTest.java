package com.telbenia.gisp.datasource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import com.telbenia.WebApp;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;
import com.vividsolutions.jts.geom.Envelope;

public class FeatureContainerTest {

	/** The levels of the sat pyramid, with the vector layer roads_sat, whose name ends with sat, configured too. */
	@Test
	public void tileLevelsAreThoseOfTheLayerOnly() throws Exception {
		WebApp.url("/"); // loads the example home
		assertEquals(Arrays.asList(0, 1),
				FeatureContainer.getInstance().getTileLevels(ConfigManager.getInstance().getBaseConfig().getLayer("sat")));
	}

	/** The roadmap tile map spans 1024 units, exactly one 1024-unit tile at level 0 and two 512-unit tiles at level 1. */
	@Test
	public void tileMapHasNoTileBeyondAnExactSpan() throws Exception {
		WebApp.url("/"); // loads the example home
		LayerInfo roadmap = ConfigManager.getInstance().getBaseConfig().getLayer("roadmap");
		Envelope east = new Envelope(1030, 1100, 0, 100);
		assertTrue(FeatureContainer.getInstance().getTiles(0, roadmap, east).isEmpty());
		assertTrue(FeatureContainer.getInstance().getTiles(1, roadmap, east).isEmpty());
	}
}
