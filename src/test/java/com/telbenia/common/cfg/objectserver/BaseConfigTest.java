/*
 * Tests BaseConfig built on an XMLConfig that is read from a temporary file. The tests cover
 * layers, database settings and parameters, rejection of a configuration with no layers or a bad
 * number, reloading through ConfigManager when the file named in setting.txt changes, and
 * XMLConfig's results for absent values and files.
 */
package com.telbenia.common.cfg.objectserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.telbenia.common.cfg.core.ConfigException;
import com.telbenia.common.cfg.core.XMLConfig;
import com.telbenia.common.cfg.objectserver.layer.LayerInfo;

public class BaseConfigTest {

	/**
	 * One SRS, two parameters, one database connection with timeouts in mixed units, and two
	 * layers. The bldg layer has its own SRS and an exclusion region given as a GML3 10 by 10
	 * square.
	 */
	private static final String CONFIG = "<ObjectServer><SRSs><SRS>EPSG:2097</SRS></SRSs>"
			+ "<lightMapFactor><originX>1.5</originX><originY>2</originY><originZ>0</originZ></lightMapFactor>"
			+ "<web3dPath>w/</web3dPath><parameter name='a'>1</parameter><parameter name='b'>2</parameter>"
			+ "<database><connection name='default'><jdbcUri>jdbc:x</jdbcUri><initConn>2</initConn>"
			+ "<minConn>1</minConn><maxConn>9</maxConn><loginTimeout unit='min'>2</loginTimeout>"
			+ "<waitTimeout unit='msec'>500</waitTimeout><idleTimeout unit='hr'>1</idleTimeout>"
			+ "<orphanTimeout unit='sec'>3</orphanTimeout><periodOfMonitor unit='sec'>4</periodOfMonitor>"
			+ "</connection></database>"
			+ "<DataSchema><Layer name='roads' datasource='SHP' geomtype='LINE' realName='r.shp' multiply='10'/>"
			+ "<Layer name='bldg' datasource='SHP' geomtype='POLYGONCUBE' realName='b.shp' srs='EPSG:5179'>"
			+ "<ExcludeRegion operator='Within' xmlns:gml='http://www.opengis.net/gml'><gml:Polygon><gml:exterior>"
			+ "<gml:LinearRing><gml:posList>0 0 10 0 10 10 0 10 0 0</gml:posList></gml:LinearRing></gml:exterior>"
			+ "</gml:Polygon></ExcludeRegion></Layer>"
			+ "</DataSchema></ObjectServer>";

	/**
	 * Writes the XML as UTF-8 to a temporary file that is deleted on exit, then loads it.
	 */
	private static XMLConfig config(String xml) throws Exception {
		File file = File.createTempFile("config", ".xml");
		file.deleteOnExit();
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		return new XMLConfig(file.getPath());
	}

	@Test
	public void readsLayersDatabaseAndParameters() throws Exception {
		BaseConfig base = new BaseConfig(config(CONFIG));
		assertEquals(1.5f, base.getOriginX(), 0);
		assertEquals("w/", base.getWeb3dPath());
		assertEquals("2", base.getEtcPropertyValue("b"));

		assertEquals(2, base.getLayerSize());
		LayerInfo roads = base.getLayer("roads");
		assertEquals("LINE", roads.getGeomType());
		// roads has no srs attribute, and the test expects it to report EPSG:2097, the only SRS in
		// the configuration.
		assertEquals("EPSG:2097", roads.getSrs());
		LayerInfo bldg = base.getLayer("bldg");
		assertEquals("EPSG:5179", bldg.getSrs());
		assertEquals(1, bldg.getGeoACInfoSize());
		assertEquals("Within", bldg.getGeoACInfo(0).getOperator());
		// The posList ring spans 0 to 10 on both axes, so its area is 10 * 10 = 100.
		assertEquals(100, bldg.getGeoACInfo(0).getACGeometry().getArea(), 0);

		DBConfig db = base.getDBConfig("default");
		assertEquals("jdbc:x", db.getJDBCUri());
		assertEquals(9, db.getMaxConn());
		// loginTimeout is 2 min, read back in seconds as 120. idleTimeout is 1 hr, read back in
		// minutes as 60.
		assertEquals(120f, db.getLoginTimeout(DBConfig.SEC), 0);
		assertEquals(500f, db.getWaitTimeout(DBConfig.MSEC), 0);
		assertEquals(60f, db.getIdleTimeout(DBConfig.MIN), 0);
	}

	@Test
	public void noLayersOrAMalformedNumberIsAConfigException() throws Exception {
		// The first configuration drops every layer; the second makes maxConn non-numeric.
		String[] bad = { CONFIG.replaceAll("<DataSchema>.*</DataSchema>", "<DataSchema/>"),
				CONFIG.replace("<maxConn>9<", "<maxConn>nine<") };
		for (String xml : bad) {
			try {
				new BaseConfig(config(xml));
				fail(xml);
			} catch (ConfigException e) {
				// not a BaseConfig without layers or databases
			}
		}
	}

	@Test
	public void configNamedBySettingTxtIsReloadedWhenEdited() throws Exception {
		// setting.txt in the working directory holds the path of the configuration. It is deleted
		// and the manager reinitialized in finally, so that later tests do not load this file.
		File setting = new File("setting.txt");
		File conf = File.createTempFile("config", ".xml");
		conf.deleteOnExit();
		Files.write(conf.toPath(), CONFIG.getBytes("UTF-8"));
		Files.write(setting.toPath(), conf.getPath().getBytes("UTF-8"));
		try {
			ConfigManager.makeInstance("ugeon-home");
			ConfigManager.getInstance().reInitialize();
			assertEquals("2", ConfigManager.getInstance().getBaseConfig().getEtcPropertyValue("b"));

			Files.write(conf.toPath(), CONFIG.replace(">2</parameter>", ">3</parameter>").getBytes("UTF-8"));
			// Moving the modification time 2 seconds ahead makes the edit visible even when the
			// rewrite falls within the file system's timestamp resolution.
			conf.setLastModified(conf.lastModified() + 2000);
			assertEquals("3", ConfigManager.getInstance().getBaseConfig().getEtcPropertyValue("b"));
		} finally {
			setting.delete();
			ConfigManager.getInstance().reInitialize();
		}
	}

	@Test
	public void xpathGettersOnMissingValues() throws Exception {
		XMLConfig config = config(CONFIG);
		// A key with no match gives null from getString and an empty array from getStringArray.
		assertNull(config.getString("//ObjectServer/none/text()"));
		assertEquals(0, config.getStringArray("//ObjectServer/none/@name").length);
		// The two parameter elements give two name attributes.
		assertEquals(2, config.getStringArray("//ObjectServer/parameter/@name").length);
		try {
			// getFloat gets null from getString and throws NumberFormatException before any
			// parsing.
			config.getFloat("//ObjectServer/none/text()");
			fail();
		} catch (NumberFormatException e) {
			// DBConfig relies on this for absent numbers
		}
	}

	@Test(expected = ConfigException.class)
	public void missingFileIsAConfigException() throws Exception {
		// No file of that name exists, so the name is passed to the parser as given, and the parse
		// failure comes back as a ConfigException.
		new XMLConfig("no/such/ObjectServer_config.xml");
	}
}
