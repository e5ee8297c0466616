/*
 * Reads a line-based style definition from a URL, decoded as UTF-8, into named colors, symbols and
 * fonts, and into ordered lists of theme and group-symbol commands. Later lines refer to earlier
 * definitions by exact name through the linear Get*Value lookups. A color must therefore come
 * before any symbol or font that uses it, and those before the themes that use them. open stops at
 * the first bad line and returns false, but entries added before that line stay. With duplicate
 * names the first definition wins.
 */
package com.telbenia.common.cfg.map;

import java.awt.Color;
import java.awt.Font;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Configuration {
	Vector m_vParameters;
	Vector m_vColors;  //ColorValue
	Vector m_vSymbols; //SymbolValue
	Vector m_vFonts;   //FontValue

	Vector m_vAddThemeCmds; //AddThemeCmd
	Vector m_vAddGroupSymbolCmds; //AddGroupSymbolCmd

	public Configuration() {
		m_vParameters = new Vector();
		m_vColors     = new Vector();
		m_vSymbols    = new Vector();
		m_vFonts      = new Vector();

		m_vAddThemeCmds = new Vector();
		m_vAddGroupSymbolCmds = new Vector();
	}
	public int getThemeCmdSize()
	{
		return	m_vAddThemeCmds.size();
	}

	/**
	 * Appends to the lists without clearing them, so two calls on one instance merge both sources.
	 * Non-empty lines that start with neither '#' nor '@' are skipped silently, while an
	 * unrecognised @ command makes the call return false.
	 */
	public boolean open(String sURL) {
		try {
	    URL url = new URL(sURL);
	    String sLine;

			BufferedReader br = new BufferedReader
				(new InputStreamReader(url.openStream(), "utf-8"));

			while ((sLine = br.readLine()) != null) {
				sLine = sLine.trim();

				if (sLine.length() > 0) {
					 // 주석 문장
					if (sLine.charAt(0) == '#') continue;

					if (sLine.charAt(0) == '@') {
						// Spaces, parentheses and commas all split tokens, so "@COLOR(red, 255, 0,
						// 0)" gives @COLOR, red, 255, 0, 0. Names can therefore hold none of those
						// characters, and a tab is not a delimiter.
						StringTokenizer token = new StringTokenizer(sLine, " (,)");
						String sName = token.nextToken(); // Command Name

						// Color
						if (sName.equalsIgnoreCase("@COLOR")) {
							int [] nColor = new int[3];
							// Reads the name and then three components; a missing token throws
							// NoSuchElementException rather than returning null, so these null
							// checks never fire and the catch below returns false.
							for (int i = 0; i < 4; i++) {
								String sValue = token.nextToken();
								if (sValue == null) return false;
								if (i == 0) sName = sValue;
								else nColor[i - 1] = Integer.valueOf(sValue).intValue();
							}

							ColorValue cv = new ColorValue(); // Color Value
							cv.m_sName = sName;
							// Components outside 0..255 make Color throw IllegalArgumentException,
							// which makes open return false.
							cv.m_oColor = new Color(nColor[0], nColor[1], nColor[2]);
							m_vColors.addElement(cv);
						}

						else if (sName.equalsIgnoreCase("@SYMBOL")) {
							sName = token.nextToken(); // SymbolValue Name
							if (sName == null) return false;

							String sLineColor = token.nextToken(); // Line Color
							if (sLineColor == null) return false;
							// Names compare case-sensitively; a color not defined by an earlier
							// @COLOR line makes open return false.
							ColorValue lineColor = GetColorValue(sLineColor);
							if (lineColor == null) return false;

							String sFillColor = token.nextToken(); // Fill Color
							if (sFillColor == null) return false;
							ColorValue fillColor = GetColorValue(sFillColor);
							if (fillColor == null) return false;

							String sWidth = token.nextToken(); // Line Width
							if (sWidth == null) return false; 
							int nWidth = Integer.valueOf(sWidth).intValue();

							SymbolValue sv = new SymbolValue(); // SymbolValue
							sv.m_sName = sName;
							sv.m_oLineColor = lineColor;
							sv.m_oFillColor = fillColor;
							sv.m_nLineWidth = nWidth;

							m_vSymbols.addElement(sv);
						}

						else if (sName.equalsIgnoreCase("@FONT")) {
							sName = token.nextToken(); // FontValue Name
							if (sName == null) return false;

							String sFontName = token.nextToken(); // Font Name
							if (sFontName == null) return false;

							String sFontColor = token.nextToken(); // Font Color
							if (sFontColor == null) return false;
							ColorValue fontColor = GetColorValue(sFontColor);
							if (fontColor == null) return false;

							String sItalic = token.nextToken(); // Italic
							if (sItalic == null) return false;
							int nItalic = Integer.valueOf(sItalic).intValue();
							// Any nonzero flag, such as 7, becomes the style bit; only 0 leaves it
							// off.
							if (nItalic != 0) nItalic = Font.ITALIC;

							String sBold = token.nextToken(); // Bold
							if (sBold == null) return false;
							int nBold = Integer.valueOf(sBold).intValue();
							if (nBold != 0) nBold = Font.BOLD;

							String sSize = token.nextToken(); // Size
							if (sSize == null) return false;
							int nSize = Integer.valueOf(sSize).intValue();

							FontValue fv = new FontValue(); // FontValue
							fv.m_sName = sName;
							fv.m_sFontName = sFontName;
							fv.m_oFontColor = fontColor;
							// Italic 1 with bold 1 gives Font.ITALIC 2 | Font.BOLD 1 = 3; both 0
							// gives Font.PLAIN 0.
							fv.m_nStyle = nItalic | nBold;
							fv.m_nSize = nSize;

							m_vFonts.addElement(fv);
						}

						// ADDTHEME(Name, Group, Layer, Symbol, Font, MinScale, MaxScale, ZValue, Multiply, Enabled)
						else if (sName.equalsIgnoreCase("@ADDTHEME")) {
							sName = token.nextToken(); // Theme Name
							if (sName == null) return false;

							String sGroup = token.nextToken(); // Group Name
							if (sGroup == null) return false;

							String sLayer = token.nextToken(); // Layer Name
							if (sLayer == null) return false;

							String sSymbol = token.nextToken(); // SymbolValue
							if (sSymbol == null) return false;
							SymbolValue symbol = GetSymbolValue(sSymbol);
							if (symbol == null) {
							  // Prints the theme name and the unresolved symbol name to standard
							  // error before failing; the font check below does the same.
							  System.err.println(sName + " : " + sSymbol);
								return false;
							}

							String sFont = token.nextToken(); // FontValue
							if (sFont == null) return false;
							FontValue font = GetFontValue(sFont);
							if (font == null) {
								System.err.println(sName + " : " + sFont);
								return false;
							}

							String scale = token.nextToken(); // Min Scale
							if (scale == null) return false;
							double minScale = Double.valueOf(scale).doubleValue();

							scale = token.nextToken(); // Max Scale
							if (scale == null) return false;
							double maxScale = Double.valueOf(scale).doubleValue();

							String sValue = token.nextToken(); // Z-Value
							int nValue = Integer.valueOf(sValue).intValue();

							sValue = token.nextToken(); // Multiply
							double multiply = Double.valueOf(sValue).doubleValue();

							sValue = token.nextToken(); // enable
							boolean bEnabled = false;
							// Only "on" in any case enables the theme; "off", "yes", "1" or any
							// other token leaves it disabled.
							if("on".compareToIgnoreCase(sValue) == 0){	
								bEnabled = true;
							}
																				
							AddThemeCmd cmd = new AddThemeCmd();
							cmd.m_sName = sName;
							cmd.m_sLayer = sLayer;
							cmd.m_sGroup = sGroup;
							cmd.m_oSymbol = symbol;
							cmd.m_oFont = font;
							cmd.m_dMinScale = minScale;
							cmd.m_dMaxScale = maxScale;
							cmd.m_nZValue = nValue;
							cmd.m_dMultiply = multiply;
							cmd.m_bEnabled = bEnabled;

							m_vAddThemeCmds.addElement(cmd);
						}

						else if (sName.equalsIgnoreCase("@ADDGROUPSYMBOL")) {
							// Group Code
							sName = token.nextToken();
							if (sName == null) return false;

							// GroupSymbol Type
							String sType = token.nextToken();
							if (sType == null) return false;

							// Image URL
							String sImageURL = token.nextToken();
							if (sImageURL == null) return false;

							// Symbol Value
							String sGSymbol = token.nextToken();
							if (sGSymbol == null) return false;

							// Font Value
							String sLSymbol = token.nextToken();
							if (sLSymbol == null) return false;

							String scale = token.nextToken(); // Min Scale
							if (scale == null) return false;
							double minScale = Double.valueOf(scale).doubleValue();

							scale = token.nextToken(); // Max Scale
							if (scale == null) return false;
							double maxScale = Double.valueOf(scale).doubleValue();

							AddGroupSymbolCmd cmd = new AddGroupSymbolCmd();
							// Codes are parsed only after all tokens are read; a non-numeric code
							// makes open return false.
							cmd.m_nGroupCode = Integer.valueOf(sName).intValue();
							cmd.m_nType = Integer.valueOf(sType).intValue();
							cmd.m_sURL = sImageURL;
							// These lookups are not checked, unlike in @ADDTHEME, so an unknown
							// symbol or font name leaves the field null and readers of
							// AddGroupSymbolCmd must allow for that.
							cmd.m_oSymbol = GetSymbolValue(sGSymbol);
							cmd.m_oFont = GetFontValue(sLSymbol);
							cmd.m_dMinScale = minScale;
							cmd.m_dMaxScale = maxScale;

							m_vAddGroupSymbolCmds.addElement(cmd);
						}
						else return false;
					}
				}
			}

			br.close();
		}
		catch(MalformedURLException e) {
			// MalformedURLException is itself an IOException, so it has to be caught before the
			// broader clause; parse failures below return false without printing.
			e.printStackTrace();
			return false;
		}
		catch(IOException e) {
			e.printStackTrace();
			return false;
		}
		// A missing token or a non-numeric or out-of-range value makes a bad line.
		catch(NoSuchElementException | IllegalArgumentException e) {
			// NumberFormatException from Integer.valueOf and Double.valueOf is an
			// IllegalArgumentException, so it ends up here.
			return false;
		}

		return true;
	}

  public ColorValue GetColorValue(String sName)
  {
	// Scans in definition order with case-sensitive equals and returns the first match, or null if
	// none matches, including for a null name.
	Enumeration enumeration = m_vColors.elements();

	while(enumeration.hasMoreElements()) {
		ColorValue cv = (ColorValue) enumeration.nextElement();	
		if (cv.m_sName.equals(sName))
			return cv;
	}

	return null;
  }

  public SymbolValue GetSymbolValue(String sName)
  {
	// Same first-match, case-sensitive scan as GetColorValue, over the symbols.
	Enumeration enumeration = m_vSymbols.elements();

	while(enumeration.hasMoreElements()) {
		SymbolValue sv = (SymbolValue) enumeration.nextElement();	
		if (sv.m_sName.equals(sName))
			return sv;
	}

	return null;
  }

  public FontValue GetFontValue(String sName)
  {
	// Same first-match, case-sensitive scan as GetColorValue, over the fonts.
	Enumeration enumeration = m_vFonts.elements();

	while(enumeration.hasMoreElements()) {
		FontValue fv = (FontValue) enumeration.nextElement();	
		if (fv.m_sName.equals(sName))
			return fv;
	}

	return null;
  }

  /**
   * Matches the theme name, not its layer name.
   */
  public AddThemeCmd GetAddThemeCmd(String sName)
  {
	// The first theme in file order with that exact name wins; null if none matches.
	Enumeration enumeration = m_vAddThemeCmds.elements();

	while(enumeration.hasMoreElements()) {
		AddThemeCmd cmd = (AddThemeCmd) enumeration.nextElement();	
		if (cmd.m_sName.equals(sName))
			return cmd;
	}

	return null;
  }

  public AddThemeCmd GetAddThemeCmd(int index)
  {
	// Only the upper bound is checked: an index equal to the size returns null, but a negative
	// index makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
	if(index >= m_vAddThemeCmds.size()) return null;
	return (AddThemeCmd) m_vAddThemeCmds.elementAt(index);  
  }

  public int getAddThemeCmdsSize()
  {
    return m_vAddThemeCmds.size();
  }

  public AddGroupSymbolCmd GetAddGroupSymbolCmd(int index)
  {
	// Same bounds rule as GetAddThemeCmd(int).
	if(index >= m_vAddGroupSymbolCmds.size()) return null;
	return (AddGroupSymbolCmd) m_vAddGroupSymbolCmds.elementAt(index);			
  }

  public int getAddGroupSymbolCmdsSize()
  {
  	return m_vAddGroupSymbolCmds.size();
  }

}
