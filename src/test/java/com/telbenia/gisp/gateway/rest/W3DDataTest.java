package com.telbenia.gisp.gateway.rest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

import com.telbenia.WebApp;

public class W3DDataTest {

	private static byte[] file(String path) throws Exception {
		return Files.readAllBytes(Paths.get(path));
	}

	/** A data file reply: 0x00, the type, the length of the path, the path, then the file. */
	private static byte[] dataFile(int type, String path, String file) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		out.writeByte(0);
		out.writeShort(type);
		out.writeShort(path.length());
		out.writeBytes(path);
		out.write(file(file));
		return bytes.toByteArray();
	}

	@Test
	public void configAndDataFiles() throws Exception {
		// The config file comes back byte for byte.
		assertArrayEquals(file("ugeon-home/conf/web3d_config.xml"), WebApp.get("/W3D?dataType=0").body);
		assertArrayEquals(dataFile(12, "ugeon-home/web3d/texture/wall.png", "ugeon-home/web3d/texture/wall.png"),
				WebApp.get("/W3D?dataType=9&fileType=12&fileName=texture/wall.png").body);
		// a missing file: the requested path, then the default file of the type's folder
		assertArrayEquals(dataFile(31, "ugeon-home/web3d/max/house.3ds", "ugeon-home/web3d/max/default.3ds"),
				WebApp.get("/W3D?dataType=9&fileType=31&fileName=max/house.3ds").body);
		// A file name climbing out of the data folder with .. answers an empty body.
		assertEquals(0, WebApp.get("/W3D?dataType=9&fileType=12&fileName=../conf/sld.xml").body.length);
	}

	@Test
	public void demTileOfTheEnvelope() throws Exception {
		// x counts from the west, y from the south
		assertArrayEquals(file("ugeon-home/data/dem/1/1/0.bil"),
				WebApp.get("/W3D?dataType=4&layers=dem&value=1&xlo=512&ylo=0&xhi=1024&yhi=512").body);
		assertArrayEquals(file("ugeon-home/data/dem/1/0/1.bil"),
				WebApp.get("/W3D?dataType=4&layers=dem&value=1&xlo=0&ylo=512&xhi=512&yhi=1024").body);
		// without layers: the configured DEM layers
		assertArrayEquals(file("ugeon-home/data/dem/0/0/0.bil"),
				WebApp.get("/W3D?dataType=4&value=0&xlo=0&ylo=0&xhi=1024&yhi=1024").body);
	}
}
