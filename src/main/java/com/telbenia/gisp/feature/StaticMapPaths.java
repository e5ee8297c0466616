/*
 * Builds one StaticMapPath per input string and paints them in input order. A string whose parsing
 * throws is logged and left out, so the other paths still draw.
 */
package com.telbenia.gisp.feature;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.giscore.map.GeoExtent;

import java.awt.Graphics2D;
import java.util.ArrayList;
import java.util.List;

/**
 * Static Map의 Path 목록
 * 잘못된 path 문자열은 로그를 남기고 건너뛴다.
 */
public class StaticMapPaths {

	/**
	 * Logger instance
	 */
	protected final Logger log = LoggerFactory.getLogger(this.getClass());

	private List listPaths = null;

	public StaticMapPaths() {

	}

	/**
	 * Each non-empty call replaces the whole list, while null or empty input keeps the previous
	 * one.
	 */
	public void setStaticMapPaths(String[] paths) {
		if (paths == null)
			return;
		if (paths.length < 1)
			return;

		listPaths = new ArrayList();

		for (int i = 0; i < paths.length; i++) {
			StaticMapPath path = new StaticMapPath();

			try {
				path.setStaticMapPaths(paths[i]);
			} catch (Exception ex) {
				log.error("Path 입력 값 오류!!! \t"+ex.getMessage());
				continue;
			}

			listPaths.add(path);
		}

	}

	public void paint(Graphics2D g, GeoExtent e) {
		if (listPaths == null)
			return;

		for (int i = 0; i < listPaths.size(); i++) {
			StaticMapPath path = (StaticMapPath) listPaths.get(i);
			path.paint(g, e);
		}
	}
}
