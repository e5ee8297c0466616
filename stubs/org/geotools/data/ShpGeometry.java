// Part of the stand-in for GeoTools' shapefile DataStore: decodes .shp record contents to JTS geometries.
package org.geotools.data;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import com.vividsolutions.jts.algorithm.RayCrossingCounter;
import com.vividsolutions.jts.geom.Coordinate;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.LinearRing;
import com.vividsolutions.jts.geom.Location;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

final class ShpGeometry {
	private ShpGeometry() {
	}

	/** 1 point, 3 polyline, 5 polygon, 8 multipoint (plain, Z and M variants), 0 null, else -1. */
	static int kind(int shapeType) {
		switch (shapeType) {
		case 0: return 0;
		case 1: case 11: case 21: return 1;
		case 3: case 13: case 23: return 3;
		case 5: case 15: case 25: return 5;
		case 8: case 18: case 28: return 8;
		default: return -1;
		}
	}

	static Class<? extends Geometry> binding(int shapeType) {
		switch (kind(shapeType)) {
		case 1: return Point.class;
		case 3: return MultiLineString.class;
		case 5: return MultiPolygon.class;
		case 8: return MultiPoint.class;
		default: return Geometry.class;
		}
	}

	/** An empty geometry of the file's kind, for null-shape records. */
	static Geometry empty(int fileShapeType, GeometryFactory gf) {
		switch (kind(fileShapeType)) {
		case 1: return gf.createPoint((Coordinate) null);
		case 3: return gf.createMultiLineString(new LineString[0]);
		case 5: return gf.createMultiPolygon(new Polygon[0]);
		case 8: return gf.createMultiPoint(new Point[0]);
		default: return gf.createGeometryCollection(new Geometry[0]);
		}
	}

	/** Decodes one record's content (little-endian buffer starting at its shape type). */
	static Geometry read(ByteBuffer b, int fileShapeType, GeometryFactory gf) throws IOException {
		int type = b.getInt();
		boolean hasZ = type >= 11 && type <= 18;
		switch (kind(type)) {
		case 0:
			return empty(fileShapeType, gf);
		case 1: {
			Coordinate c = new Coordinate(b.getDouble(), b.getDouble());
			if (hasZ)
				c.z = b.getDouble();
			return gf.createPoint(c);
		}
		case 8: {
			b.position(b.position() + 32); // bounding box
			Coordinate[] pts = readCoordinates(b, b.getInt(), hasZ);
			return gf.createMultiPoint(pts);
		}
		case 3:
		case 5: {
			b.position(b.position() + 32);
			int numParts = b.getInt(), numPoints = b.getInt();
			int[] starts = new int[numParts + 1];
			for (int i = 0; i < numParts; i++)
				starts[i] = b.getInt();
			starts[numParts] = numPoints;
			Coordinate[] pts = readCoordinates(b, numPoints, hasZ);
			List<Coordinate[]> parts = new ArrayList<Coordinate[]>();
			for (int i = 0; i < numParts; i++) {
				Coordinate[] part = new Coordinate[starts[i + 1] - starts[i]];
				System.arraycopy(pts, starts[i], part, 0, part.length);
				parts.add(part);
			}
			return kind(type) == 3 ? lines(parts, gf) : polygons(parts, gf);
		}
		default:
			throw new IOException("Unsupported shape type " + type);
		}
	}

	/** n x/y pairs, then (for Z shapes, when present) the z range and n z values. */
	private static Coordinate[] readCoordinates(ByteBuffer b, int n, boolean hasZ) {
		Coordinate[] pts = new Coordinate[n];
		for (int i = 0; i < n; i++)
			pts[i] = new Coordinate(b.getDouble(), b.getDouble());
		if (hasZ && b.remaining() >= 16 + 8 * n) {
			b.position(b.position() + 16); // z range
			for (int i = 0; i < n; i++)
				pts[i].z = b.getDouble();
		}
		return pts;
	}

	private static MultiLineString lines(List<Coordinate[]> parts, GeometryFactory gf) {
		List<LineString> lines = new ArrayList<LineString>();
		for (Coordinate[] part : parts) {
			if (part.length == 1) // JTS needs two points; keep the lone vertex as a zero-length line
				part = new Coordinate[] { part[0], new Coordinate(part[0]) };
			if (part.length > 0)
				lines.add(gf.createLineString(part));
		}
		return gf.createMultiLineString(lines.toArray(new LineString[0]));
	}

	/** Clockwise rings are shells; counter-clockwise rings are holes of the smallest shell holding them. */
	private static MultiPolygon polygons(List<Coordinate[]> parts, GeometryFactory gf) {
		List<LinearRing> shells = new ArrayList<LinearRing>(), holes = new ArrayList<LinearRing>();
		for (Coordinate[] ring : parts) {
			if (ring.length > 0 && !ring[0].equals2D(ring[ring.length - 1])) {
				Coordinate[] closed = new Coordinate[ring.length + 1];
				System.arraycopy(ring, 0, closed, 0, ring.length);
				closed[ring.length] = new Coordinate(ring[0]);
				ring = closed;
			}
			if (ring.length < 4)
				continue; // degenerate ring, no area
			(signedArea(ring) <= 0 ? shells : holes).add(gf.createLinearRing(ring));
		}
		if (shells.isEmpty()) { // orientation not followed: take every ring as a shell
			shells = holes;
			holes = new ArrayList<LinearRing>();
		}
		List<List<LinearRing>> holesOf = new ArrayList<List<LinearRing>>();
		for (int i = 0; i < shells.size(); i++)
			holesOf.add(new ArrayList<LinearRing>());
		for (LinearRing hole : holes) {
			int best = -1;
			for (int i = 0; i < shells.size(); i++) {
				LinearRing shell = shells.get(i);
				if (contains(shell, hole) && (best < 0 || area(shell) < area(shells.get(best))))
					best = i;
			}
			if (best >= 0) {
				holesOf.get(best).add(hole);
			} else { // a hole outside every shell stands as a polygon of its own
				shells.add(hole);
				holesOf.add(new ArrayList<LinearRing>());
			}
		}
		Polygon[] polys = new Polygon[shells.size()];
		for (int i = 0; i < polys.length; i++)
			polys[i] = gf.createPolygon(shells.get(i), holesOf.get(i).toArray(new LinearRing[0]));
		return gf.createMultiPolygon(polys);
	}

	private static boolean contains(LinearRing shell, LinearRing hole) {
		Envelope env = shell.getEnvelopeInternal();
		if (!env.contains(hole.getEnvelopeInternal()))
			return false;
		Coordinate[] ring = shell.getCoordinates();
		for (Coordinate c : hole.getCoordinates()) {
			int loc = RayCrossingCounter.locatePointInRing(c, ring);
			if (loc != Location.BOUNDARY)
				return loc == Location.INTERIOR;
		}
		return true; // every vertex on the shell's boundary
	}

	private static double area(LinearRing ring) {
		return Math.abs(signedArea(ring.getCoordinates()));
	}

	/** Shoelace area of a closed ring: negative when clockwise (y up). */
	private static double signedArea(Coordinate[] ring) {
		double sum = 0, x0 = ring[0].x, y0 = ring[0].y; // relative to the first vertex, for precision
		for (int i = 0; i + 1 < ring.length; i++)
			sum += (ring[i].x - x0) * (ring[i + 1].y - y0) - (ring[i + 1].x - x0) * (ring[i].y - y0);
		return sum / 2;
	}
}
