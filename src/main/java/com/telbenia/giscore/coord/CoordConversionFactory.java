package com.telbenia.giscore.coord;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.Proj4jException;
import org.locationtech.proj4j.UnknownAuthorityCodeException;

import com.telbenia.common.uGEonException;

/**
 * Makes CoordConversion objects from coordinate system names: "AUTHORITY:code" names such as
 * "EPSG:2097" (any case), proj4 parameter strings starting with '+', "UTMK" (EPSG:5179) and
 * "EPSG:61626405" (old code of Korean 1985 geographic, EPSG:4162).
 */
public class CoordConversionFactory
{
	/** Korean 1985 datum shift to WGS84, which proj4j's own definitions of these codes lack. */
	private static final String KOREAN_1985_TOWGS84 = "+towgs84=-115.80,474.99,674.11,1.16,-2.31,-1.63,6.43";
	private static final List<String> KOREAN_1985 = Arrays.asList("EPSG:2096", "EPSG:2097", "EPSG:2098", "EPSG:4162");

	private static final CRSFactory crsFactory = new CRSFactory();

	/**
	 * Returns the conversion from src to dst, or null when either name is null or unknown.
	 * @throws uGEonException (code 1101) when a definition cannot be parsed by proj4j
	 */
	public static CoordConversion createCoordConversion(String src, String dst) throws uGEonException {
		CoordinateReferenceSystem srcCrs = createCrs(src);
		CoordinateReferenceSystem dstCrs = createCrs(dst);
		// Both names are resolved before the null check, so a malformed dst still throws when src
		// is unknown.
		if (srcCrs == null || dstCrs == null)
			return null;
		return new CoordConversion(srcCrs, dstCrs);
	}

	private static CoordinateReferenceSystem createCrs(String name) throws uGEonException {
		if (name == null)
			return null;
		String def = name.trim();
		// Aliases and the Korean list are matched on the upper-cased name, so "epsg:2097" and
		// "utmk" work; a proj4 string keeps its original case.
		String key = def.toUpperCase(Locale.ROOT);
		if (key.equals("UTMK"))
			key = "EPSG:5179";
		else if (key.equals("EPSG:61626405"))
			key = "EPSG:4162";
		try {
			// The whole string serves as both name and parameters of the new system.
			if (def.startsWith("+"))
				return crsFactory.createFromParameters(def, def);
			// A name without an authority prefix, other than UTMK, is unknown rather than an
			// error.
			if (key.indexOf(':') < 0)
				return null;
			CoordinateReferenceSystem crs = crsFactory.createFromName(key);
			if (KOREAN_1985.contains(key))
				crs = crsFactory.createFromParameters(key, crs.getParameterString() + " " + KOREAN_1985_TOWGS84);
			return crs;
		} catch (UnknownAuthorityCodeException e) {
			return null;
		} catch (IllegalStateException e) {
			return null; // proj4j has no file for this authority
		} catch (Proj4jException e) {
			// Any other proj4j failure, such as an unreadable '+' string, is bad input from the
			// caller.
			throw new uGEonException("1101", "invalid coordinate system " + name + ": " + e.getMessage(), e);
		}
	}
}
