package com.telbenia.giscore.coord;

import org.locationtech.proj4j.CoordinateReferenceSystem;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;

/**
 * Converts points from one coordinate system to another; made by CoordConversionFactory.
 * Instances hold only immutable proj4j objects and may be shared between threads: each call
 * builds its own proj4j transform.
 */
public class CoordConversion
{
	/**
	 * A coordinate system as seen by the callers: getSystem() is 0 for geographic (lon/lat in
	 * degrees) and 1 for projected systems.
	 */
	public static class Crs
	{
		public final CoordinateReferenceSystem crs;

		public Crs(CoordinateReferenceSystem crs) {
			this.crs = crs;
		}

		public int getSystem() {
			// Anything that is not geographic counts as 1.
			return Boolean.TRUE.equals(crs.isGeographic()) ? 0 : 1;
		}
	}

	private static final CoordinateTransformFactory ctFactory = new CoordinateTransformFactory();

	public final Crs m_srcCrs;
	public final Crs m_dstCrs;

	/**
	 * Nothing is checked here; CoordConversionFactory passes only non-null systems.
	 */
	public CoordConversion(CoordinateReferenceSystem src, CoordinateReferenceSystem dst) {
		m_srcCrs = new Crs(src);
		m_dstCrs = new Crs(dst);
	}

	/**
	 * Returns a new point in the target system (x = easting/longitude, y = northing/latitude);
	 * src is left unchanged. Points proj4j cannot convert raise its unchecked Proj4jException.
	 */
	public DPoint Conv(DPoint src) {
		// Input order is x then y, so a geographic point goes in as longitude, latitude, e.g.
		// (126.5, 33.5); only x and y are converted.
		ProjCoordinate out = ctFactory.createTransform(m_srcCrs.crs, m_dstCrs.crs)
				.transform(new ProjCoordinate(src.x, src.y), new ProjCoordinate());
		DPoint dst = new DPoint();
		dst.x = out.x;
		dst.y = out.y;
		return dst;
	}
}
