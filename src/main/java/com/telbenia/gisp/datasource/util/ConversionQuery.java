/*
 * Reprojects the coordinates in a WFS query's filter, and in GML envelopes and geometries, from a
 * source SRS to the fixed dstSrs, editing the XMLBeans objects in place. The container methods
 * walk down the tree, from multi geometries to their members, polygons to rings and lines to
 * positions. The leaf methods convert positions in their three GML forms: direct positions, coord
 * elements and delimited coordinate strings. The walk shares the inherited field srcSrs: each
 * element with an srsName stores it there before its children are visited, so children without one
 * use the nearest ancestor's, and nothing in this class resets it between calls. Each leaf call
 * asks CoordConversionFactory for a converter, keeps it in conv, and leaves the data unchanged
 * when no source SRS is known, both SRS names match ignoring case, or no converter is returned.
 */
package com.telbenia.gisp.datasource.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.common.uGEonException;
import com.telbenia.giscore.coord.CoordConversionFactory;
import com.telbenia.giscore.coord.DPoint;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import net.opengis.gml.AbstractGeometryType;
import net.opengis.gml.AbstractRingPropertyType;
import net.opengis.gml.CoordType;
import net.opengis.gml.CoordinatesType;
import net.opengis.gml.DirectPositionListType;
import net.opengis.gml.DirectPositionType;
import net.opengis.gml.EnvelopeDocument;
import net.opengis.gml.EnvelopeType;
import net.opengis.gml.GeometryArrayPropertyType;
import net.opengis.gml.GeometryPropertyType;
import net.opengis.gml.LineStringPropertyType;
import net.opengis.gml.LineStringType;
import net.opengis.gml.LinearRingType;
import net.opengis.gml.MultiGeometryType;
import net.opengis.gml.MultiLineStringType;
import net.opengis.gml.MultiPointType;
import net.opengis.gml.MultiPolygonType;
import net.opengis.gml.PointArrayPropertyType;
import net.opengis.gml.PointPropertyType;
import net.opengis.gml.PointType;
import net.opengis.gml.PolygonPropertyType;
import net.opengis.gml.PolygonType;
import net.opengis.ogc.BBOXType;
import net.opengis.ogc.BinarySpatialOpType;
import net.opengis.ogc.DistanceBufferType;
import net.opengis.ogc.FilterType;
import net.opengis.ogc.SpatialOpsType;
import net.opengis.wfs.QueryType;

public class ConversionQuery extends ConversionCoord {
	/**
	 * Used to log the exception message before a failure is rethrown as uGEonException.
	 */
	protected final Logger log = LoggerFactory.getLogger(getClass());
	/**
	 * Only the target SRS is fixed here; the source comes from srsName attributes met during the
	 * walk. Input with no srsName on the path to its coordinates is returned unconverted, unless
	 * an earlier call left srcSrs set.
	 */
	public ConversionQuery(String sDstSrs) {
		dstSrs = sDstSrs;
	}

	/**
	 * Only the first two values of pos are read and written back, so any third ordinate is
	 * dropped. If pos has no srsName the inherited srcSrs is used; with no known source, one
	 * equal to dstSrs ignoring case, or no converter between them, pos is left as it is.
	 */
	private void convDirectPosition(DirectPositionType pos)
			throws uGEonException {
		// A null list, or a null entry unboxed into a double field, raises NullPointerException,
		// which is rethrown as error 1102.
		try{
		if (pos.isSetSrsName()) {
			srcSrs = pos.getSrsName();
		}
		if (srcSrs == null)
			return;
		if (srcSrs.compareToIgnoreCase(dstSrs) == 0)
			return;

		conv = CoordConversionFactory.createCoordConversion(srcSrs, dstSrs);
		if (conv == null)
			return;
		DPoint srcPoint = new DPoint();
		srcPoint.x = (Double) pos.getListValue().get(0);
		srcPoint.y = (Double) pos.getListValue().get(1);
		DPoint dstPoint = conv.Conv(srcPoint);
		
		List doubleList = new ArrayList();
		doubleList.add(new Double(dstPoint.x));
		doubleList.add(new Double(dstPoint.y));
		pos.setListValue(doubleList);
		// Only a position that carried its own srsName is relabelled here; one that used an
		// ancestor's SRS is relabelled by that ancestor.
		if (pos.isSetSrsName())
			pos.setSrsName(dstSrs);
		}catch(NullPointerException e){
			throw new uGEonException("1102","Bad DirectPositionType element exits!!!");
		}
	}

	/**
	 * Uses the same SRS rules as convDirectPosition on a flat list read as x,y pairs: a six-value
	 * list becomes three converted points and is replaced by a new list holding only the converted
	 * pairs.
	 */
	private void convDirectPositionList(DirectPositionListType posList)
			throws uGEonException {
		try{
		if (posList.isSetSrsName()) {
			srcSrs = posList.getSrsName();
		}
		if (srcSrs == null)
			return;
		if (srcSrs.compareToIgnoreCase(dstSrs) == 0)
			return;
		
		conv = CoordConversionFactory.createCoordConversion(srcSrs, dstSrs);
		if (conv == null)
			return;
		List pList = posList.getListValue();
		List doubleList = new ArrayList();
		for (int i = 0; i < pList.size()/2; i++) {
			DPoint srcPoint = new DPoint();
			srcPoint.x = (Double) pList.get(i * 2);
			srcPoint.y = (Double) pList.get(i * 2 + 1);
			DPoint dstPoint = conv.Conv(srcPoint);
			doubleList.add(new Double(dstPoint.x));
			doubleList.add(new Double(dstPoint.y));
		}
		posList.setListValue(doubleList);
		if (posList.isSetSrsName())
			posList.setSrsName(dstSrs);
		}
		catch(NullPointerException e){
			throw new uGEonException("1102","Bad DirectPositionType element exits!!!");
		}
	}

	/**
	 * Converts a single coord element, which has no srsName of its own, so it relies on srcSrs set
	 * by the enclosing element or an earlier call. BigDecimal values are narrowed to double for
	 * the conversion and written back as exact BigDecimals of the resulting doubles.
	 */
	private void convCoord(CoordType coord) throws uGEonException {
		try{
		if (srcSrs == null)
			return;
		if (srcSrs.compareToIgnoreCase(dstSrs) == 0)
			return;
		
		conv = CoordConversionFactory.createCoordConversion(srcSrs, dstSrs);
		if (conv == null)
			return;
		DPoint srcPoint = new DPoint();
		srcPoint.x = coord.getX().doubleValue();
		srcPoint.y = coord.getY().doubleValue();
		DPoint dstPoint = conv.Conv(srcPoint);
		coord.setX(new BigDecimal(dstPoint.x));
		coord.setY(new BigDecimal(dstPoint.y));
		}
		catch(NullPointerException e){
			log.error(e.getMessage());
			throw new uGEonException("1102","Bad CoordType element exits!!!");
		}
	}

	/**
	 * Splits the string into tuples on ts and each tuple on cs, with "," and a space used when cs
	 * or ts is absent. The converted tuples are rejoined with the same separators and replace the
	 * original string.
	 */
	private void convCoordinates(CoordinatesType coords) throws uGEonException {
		try{
		if (srcSrs == null)
			return;
		if (srcSrs.compareToIgnoreCase(dstSrs) == 0)
			return;
		
		conv = CoordConversionFactory.createCoordConversion(srcSrs, dstSrs);
		if (conv == null)
			return;
		
		String decimal = coords.getDecimal();
		String cs = coords.getCs();
		String ts = coords.getTs();
		if (decimal == null)
			decimal = ".";
		if (cs == null)
			cs = ",";
		if (ts == null)
			ts = " ";
		String sCoords = coords.getStringValue();
		StringTokenizer tsToken = new StringTokenizer(sCoords, ts);
		StringBuffer dstBuffer = new StringBuffer();
		int tsCount = tsToken.countTokens();
		// For example, "10,20 30,40" with the default separators gives two tuples, each converted
		// and written as x,y in Double's string form, joined by one space.
		for (int i = 0; i < tsCount; i++) {
			String sCoord = tsToken.nextToken().trim();

			if(sCoord.length() <1)
				continue;
			StringTokenizer csToken = new StringTokenizer(sCoord, cs);
			// countTokens shrinks as tokens are consumed, so for a tuple such as "10,20" the loop
			// runs once: j=0 against 2 remaining, then j=1 against 0.
			for (int j = 0; j < csToken.countTokens(); j++) {
				DPoint srcPoint = new DPoint();
				srcPoint.x = Double.parseDouble(csToken.nextToken());
				srcPoint.y = Double.parseDouble(csToken.nextToken());
				DPoint dstPoint = conv.Conv(srcPoint);

				dstBuffer.append(dstPoint.x);
				dstBuffer.append(cs);
				dstBuffer.append(dstPoint.y);
			}
			// The separator goes only between tuples, so no trailing ts is written.
			if(i<tsCount-1)
			dstBuffer.append(ts);
		}
		coords.setStringValue(dstBuffer.toString());
		}
		catch(NullPointerException e){
			log.error(e.getMessage());
			throw new uGEonException("1102","Bad CoordinatesType element exits!!!");
		}
	}

	/**
	 * srcSrs is captured before srsName is overwritten, because the corner conversions read the
	 * field, not the attribute. The name becomes dstSrs even when no converter turns out to exist.
	 */
	protected void convEnvelope(EnvelopeType envelope) throws uGEonException {
		if (envelope.isSetSrsName()) {
			srcSrs = envelope.getSrsName();
			envelope.setSrsName(dstSrs);
		}
		// The upper corner is only read when a lower corner is set; a missing upper corner reaches
		// convDirectPosition as null and ends as error 1102.
		if (envelope.isSetLowerCorner()) {
			DirectPositionType lowPos = envelope.getLowerCorner();
			convDirectPosition(lowPos);
			DirectPositionType highPos = envelope.getUpperCorner();
			convDirectPosition(highPos);
		} else if (envelope.isSetCoordinates()) {
			CoordinatesType coords = envelope.getCoordinates();
			convCoordinates(coords);
		}
	}

	/**
	 * Only the first encoding found is converted, checked in the order coord, coordinates, pos.
	 */
	protected void convPoint(PointType geom) throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		if (geom.isSetCoord()) {
			CoordType coord = geom.getCoord();
			convCoord(coord);
		} else if (geom.isSetCoordinates()) {
			CoordinatesType coords = geom.getCoordinates();
			convCoordinates(coords);
		} else if (geom.isSetPos()) {
			DirectPositionType pos = geom.getPos();
			convDirectPosition(pos);
		}
	}

	/**
	 * The pointMembers wrapper is preferred; the repeated pointMember properties are used only
	 * when no wrapper is set.
	 */
	protected void convMultiPoint(MultiPointType geom) throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		if (geom.isSetPointMembers()) {
			PointArrayPropertyType posArray = geom.getPointMembers();
			PointType[] points = posArray.getPointArray();
			for (int i = 0; i < points.length; i++) {
				convPoint(points[i]);
			}
		} else if (geom.getPointMemberArray() != null
				&& geom.getPointMemberArray().length > 0) {
			PointPropertyType points[] = geom.getPointMemberArray();
			for (int i = 0; i < points.length; i++) {
				convPoint(points[i].getPoint());
			}
		}
	}

	protected void convMultiLineString(MultiLineStringType geom)
			throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		// Each member line string is converted under the srcSrs just set, unless it carries its
		// own srsName.
		LineStringPropertyType[] lineStrings = geom.getLineStringMemberArray();
		if (lineStrings == null)
			return;
		for (int i = 0; i < lineStrings.length; i++) {
			convLineString(lineStrings[i].getLineString());
		}
	}

	protected void convMultiPolygon(MultiPolygonType geom)
			throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		PolygonPropertyType polygons[] = geom.getPolygonMemberArray();
		if (polygons == null)
			return;
		for (int i = 0; i < polygons.length; i++)
			convPolygon(polygons[i].getPolygon());
	}

	/**
	 * Members may be any supported geometry and go back through convAbstractGeometry, so an
	 * unsupported member type stops the walk with error 1101.
	 */
	protected void convMultiGeometry(MultiGeometryType geom)
			throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		if (geom.isSetGeometryMembers()) {
			GeometryArrayPropertyType geomArray = geom.getGeometryMembers();
			AbstractGeometryType aGeoms[] = geomArray.getGeometryArray();
			for (int i = 0; i < aGeoms.length; i++)
				convAbstractGeometry(aGeoms[i]);
		} else if (geom.getGeometryMemberArray() != null
				&& geom.getGeometryMemberArray().length > 0) {
			GeometryPropertyType aGeoms[] = geom.getGeometryMemberArray();
			for (int i = 0; i < aGeoms.length; i++)
				convAbstractGeometry(aGeoms[i].getGeometry());
		}
	}

	/**
	 * Takes the abstract type so that convPolygon can pass rings; a geometry that is neither
	 * LineStringType nor LinearRingType only has its srsName relabelled.
	 */
	protected void convLineString(AbstractGeometryType geom1)
			throws uGEonException {
		if (geom1.isSetSrsName()) {
			srcSrs = geom1.getSrsName();
			geom1.setSrsName(dstSrs);
		}
		// LinearRing is handled the same way as LineString
		if (geom1 instanceof LineStringType) {
			LineStringType geom = (LineStringType) geom1;
			// Only the first encoding present is converted, in the order posList, coordinates,
			// coord, pointProperty, pointRep, pos; the ring branch below uses the same order.
			if (geom.isSetPosList()) {
				DirectPositionListType dirPosList = geom.getPosList();
				convDirectPositionList(dirPosList);
			} else if (geom.isSetCoordinates()) {
				CoordinatesType coords = geom.getCoordinates();
				convCoordinates(coords);
			} else if (geom.getCoordArray() != null
					&& geom.getCoordArray().length > 0) {
				CoordType aCoords[] = geom.getCoordArray();
				for (int i = 0; i < aCoords.length; i++) {
					CoordType coord = aCoords[i];
					convCoord(coord);
				}

			} else if (geom.getPointPropertyArray() != null
					&& geom.getPointPropertyArray().length > 0) {
				PointPropertyType aPoint[] = geom.getPointPropertyArray();
				for (int i = 0; i < aPoint.length; i++) {
					PointPropertyType pointProperty = aPoint[i];
					PointType point = pointProperty.getPoint();
					convPoint(point);
				}
			} else if (geom.getPointRepArray() != null
					&& geom.getPointRepArray().length > 0) {
				PointPropertyType aPoint[] = geom.getPointRepArray();
				for (int i = 0; i < aPoint.length; i++) {
					PointPropertyType pointProperty = aPoint[i];
					PointType point = pointProperty.getPoint();
					convPoint(point);
				}
			} else if (geom.getPosArray() != null
					&& geom.getPosArray().length > 0) {
				DirectPositionType aPoint[] = geom.getPosArray();
				for (int i = 0; i < aPoint.length; i++) {
					DirectPositionType pos = aPoint[i];
					convDirectPosition(pos);
				}
			}
		}else if(geom1 instanceof LinearRingType){
			LinearRingType geom = (LinearRingType) geom1;
			if (geom.isSetPosList()) {
				DirectPositionListType dirPosList = geom.getPosList();
				convDirectPositionList(dirPosList);
			} else if (geom.isSetCoordinates()) {
				CoordinatesType coords = geom.getCoordinates();
				convCoordinates(coords);
			} else if (geom.getCoordArray() != null
					&& geom.getCoordArray().length > 0) {
				CoordType aCoords[] = geom.getCoordArray();
				for (int i = 0; i < aCoords.length; i++) {
					CoordType coord = aCoords[i];
					convCoord(coord);
				}

			} else if (geom.getPointPropertyArray() != null
					&& geom.getPointPropertyArray().length > 0) {
				PointPropertyType aPoint[] = geom.getPointPropertyArray();
				for (int i = 0; i < aPoint.length; i++) {
					PointPropertyType pointProperty = aPoint[i];
					PointType point = pointProperty.getPoint();
					convPoint(point);
				}
			} else if (geom.getPointRepArray() != null
					&& geom.getPointRepArray().length > 0) {
				PointPropertyType aPoint[] = geom.getPointRepArray();
				for (int i = 0; i < aPoint.length; i++) {
					PointPropertyType pointProperty = aPoint[i];
					PointType point = pointProperty.getPoint();
					convPoint(point);
				}
			} else if (geom.getPosArray() != null
					&& geom.getPosArray().length > 0) {
				DirectPositionType aPoint[] = geom.getPosArray();
				for (int i = 0; i < aPoint.length; i++) {
					DirectPositionType pos = aPoint[i];
					convDirectPosition(pos);
				}
			}
		}
	}

	/**
	 * The exterior ring and each interior ring are cast to LinearRingType, so any other ring type
	 * raises ClassCastException. A polygon without an exterior fails with NullPointerException on
	 * the null property.
	 */
	protected void convPolygon(PolygonType geom) throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
			geom.setSrsName(dstSrs);
		}
		AbstractRingPropertyType outerRingProperty = geom.getExterior();
		LinearRingType outterRing = (LinearRingType) outerRingProperty
				.getRing();
		convLineString(outterRing);
		AbstractRingPropertyType innerRingProperty[] = geom.getInteriorArray();
		if (innerRingProperty == null)
			return;
		for (int i = 0; i < innerRingProperty.length; i++) {
			LinearRingType innerRing = (LinearRingType) innerRingProperty[i]
					.getRing();
			convLineString(innerRing);
		}
	}

	/**
	 * Unknown geometry types are reported as error 1101 instead of being ignored. srsName is left
	 * for the subtype method, which reads it as the source SRS and then rewrites it.
	 */
	protected void convAbstractGeometry(AbstractGeometryType geom)
			throws uGEonException {
		if (geom.isSetSrsName()) {
			srcSrs = geom.getSrsName();
		}

		// Dispatch uses instanceof, so a subclass of one of these types goes to the first branch
		// that matches it.
		if (geom instanceof PointType) {
			convPoint((PointType) geom);
		} else if (geom instanceof LineStringType) {
			convLineString((LineStringType) geom);
		} else if (geom instanceof PolygonType) {
			convPolygon((PolygonType) geom);
		} else if (geom instanceof MultiPointType) {
			convMultiPoint((MultiPointType) geom);
		} else if (geom instanceof MultiLineStringType) {
			convMultiLineString((MultiLineStringType) geom);
		} else if (geom instanceof MultiPolygonType) {
			convMultiPolygon((MultiPolygonType) geom);
		} else if (geom instanceof MultiGeometryType) {
			convMultiGeometry((MultiGeometryType) geom);
		}else
		throw new uGEonException("1101","Not supported geometry type!!!");
	}

	/**
	 * Only envelopes are converted: the one in a BBOX, or the one in a binary spatial operator. A
	 * filter holding only logical operators is left as it is. Any exception, including a 1102
	 * uGEonException from the walk, is logged and rethrown as error 1101 with the cause attached.
	 */
	public void convCoord(QueryType query) throws uGEonException {
		try{
		// The query's srsName becomes the source SRS for envelopes that carry none.
		if (query.isSetSrsName()) {
			srcSrs = query.getSrsName();
		}

		if (!query.isSetFilter())
			return;

		FilterType filter = query.getFilter();
		if (!filter.isSetSpatialOps() && !filter.isSetLogicOps())
			return;

		SpatialOpsType spOps = null;
		if (filter.isSetSpatialOps()) {
			spOps = filter.getSpatialOps();
			if (spOps instanceof BinarySpatialOpType) {
				BinarySpatialOpType binaryOps = (BinarySpatialOpType) spOps;
				if (binaryOps.isSetEnvelope()) {
					EnvelopeType env = binaryOps.getEnvelope();
					convEnvelope(env);
				} else if (binaryOps.isSetGeometry()) {
					binaryOps.getGeometry();
				}
			} else if (spOps instanceof DistanceBufferType) {
				DistanceBufferType distBuffer = (DistanceBufferType) spOps;
				distBuffer.getGeometry();
			} else if (spOps instanceof BBOXType) {
				BBOXType box = (BBOXType) spOps;
				EnvelopeType env = box.getEnvelope();
				convEnvelope(env);
			}
		}
		}catch(Exception e){
			log.error(e.getMessage());
			throw new uGEonException("1101",e.getMessage(),e);
		}
	}

	/**
	 * Converts a sample envelope from EPSG:2097 to EPSG:4326 and prints the resulting XML.
	 */
	public static void main(String[] args) {
		try {
			ConversionQuery conv = new ConversionQuery("EPSG:4326");
			String env = "<gml:Envelope srsName=\"EPSG:2097\" xmlns:gml=\"http://www.opengis.net/gml\"><gml:lowerCorner>236974.0 314788.0</gml:lowerCorner><gml:upperCorner>238245.0 315651.0</gml:upperCorner></gml:Envelope>";
			EnvelopeDocument envDoc = EnvelopeDocument.Factory.parse(env);
			conv.convEnvelope(envDoc.getEnvelope());
			System.out.println(envDoc.toString());

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
