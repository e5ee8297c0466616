/*
 * Tests heat map parts one at a time: the sizes of CircleDot images, DataTablesBean coordinate
 * conversion and drawing data, quoted-field splitting in DataStringUtil, and how PropertiesUtil
 * finds the project path and starts the schedule. Tests that touch PropertiesUtil change its
 * static projectPath and restore it in a finally block, so later tests see the value it had
 * before. The schedule test also shuts the schedule down and clears scheduleClass.
 */
package com.telbenia.gisp.heatmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Dimension;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import com.telbenia.giscore.map.GeoExtent;
import com.telbenia.giscore.map.GeoRectangle;
import com.telbenia.gisp.heatmap.data.DataTablesBean;
import com.telbenia.gisp.heatmap.data.DataTablesUnit;
import com.telbenia.gisp.heatmap.util.DataProperties;
import com.telbenia.gisp.heatmap.util.DataStringUtil;
import com.telbenia.gisp.heatmap.util.PropertiesUtil;
import com.telbenia.gisp.heatmap.util.ScheduleClass;

/** Parts of the heat map that its job does not reach with such input. */
public class HeatMapPartsTest {

	@Test
	public void dotsOfFourClickLevelsGrowFromTheBaseSize() {
		// level i (1..4) of base 32 is (1 + i/4) * 32 wide
		BufferedImage[] dots = new CircleDot(32, 4).getDots();
		// Levels 1 to 4 give 1.25, 1.5, 1.75 and 2 times 32.
		assertEquals(Arrays.asList(40, 48, 56, 64),
				Arrays.asList(dots[0].getWidth(), dots[1].getWidth(), dots[2].getWidth(), dots[3].getWidth()));
	}

	@Test
	public void conversionAndDrawingLeaveOutAPointGivenAsAddressText() {
		DataTablesBean bean = new DataTablesBean();
		// Address text is not a coordinate pair, so conversion leaves this unit without
		// coordinates.
		bean.setData("count: 1", new DataTablesUnit("Jeju City Hall", null));
		bean.setData("count: 2", new DataTablesUnit("906949.38,1500132.01", null));
		bean.conversionCoord();
		assertTrue(bean.getDataTablesUnits().get(0).getCoordinates().isEmpty());
		assertEquals("906949.38,1500132.01", bean.getDataTablesUnits().get(1).getCoordinates().get(0));
		// The extent spans x 906900..907000 and y 1500100..1500200, which holds the second unit's
		// point.
		GeoExtent extent = new GeoExtent(new Dimension(100, 100), new GeoRectangle(906900, 1500100, 907000, 1500200));
		List<int[]> data = bean.getData(extent);
		// Only the unit that has coordinates yields drawing data.
		assertEquals(1, data.size());
		assertEquals(2, data.get(0)[2]);
	}

	@Test
	public void splittingKeepsEachQuotedFieldAndThePlainFieldsBetween() throws Exception {
		assertEquals(Arrays.asList("a", "b", "c"), DataStringUtil.splitString("\"a\",b,\"c\"", ","));
		// A comma inside quotes stays part of its field.
		assertEquals(Arrays.asList("x,y", "b"), DataStringUtil.splitString("\"x,y\",b", ","));
	}

	@Test
	public void theProjectPathIsTheAbsoluteFolderAboveTheClasses() {
		String projectPath = PropertiesUtil.projectPath;
		// Constructing DataProperties must fill in the emptied path.
		PropertiesUtil.projectPath = "";
		try {
			new DataProperties();
			assertTrue(PropertiesUtil.projectPath, new File(PropertiesUtil.projectPath).isAbsolute());
		} finally {
			PropertiesUtil.projectPath = projectPath;
		}
	}

	@Test
	public void cleaningOnlyTheDownloadFolderStartsTheSchedule() throws Exception {
		File home = Files.createTempDirectory("heatmap").toFile();
		new File(home, "config").mkdir();
		new File(home, "download").mkdir();
		// Only file checking is on, with download as the folder to clean, plus the schedule's
		// settings.
		Files.write(new File(home, "config/heatmap.properties").toPath(), Arrays.asList("FILE_EXIST_CHECK=true",
				"GEOCODER_EXIST_CHECK=false", "FILE_DOWNLOAD_PATH=download", "SCHEDULE_FIRST_TIME=23/59",
				"SCHEDULE_CONDUCT=1/0/0/0"));
		String projectPath = PropertiesUtil.projectPath;
		PropertiesUtil.projectPath = home.getPath() + File.separator;
		try {
			PropertiesUtil.getProperties("heatmap.properties");
			assertNotNull(PropertiesUtil.scheduleClass);
		} finally {
			// Shutting the schedule down keeps its work from outliving the test.
			ScheduleClass.shutdown();
			PropertiesUtil.scheduleClass = null;
			PropertiesUtil.projectPath = projectPath;
		}
	}
}
