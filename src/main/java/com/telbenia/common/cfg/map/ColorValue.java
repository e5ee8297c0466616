/*
 * Pairs a name from an @COLOR line with its Color; Configuration.open sets both fields.
 */
package com.telbenia.common.cfg.map;

import java.awt.Color;

public class ColorValue {
	String m_sName;
	Color m_oColor;

	public String getName() {
		return m_sName;
	}

	public Color getColor() {
		return m_oColor;
	}
}
