/*
 * Builds KML text for map features and their SLD styles: Placemark elements from simple features
 * with JTS geometry, and Style and StyleMap elements from symbolizers. getPlaceMarkKml picks a
 * geometry and writes a name, a styleUrl built from the symbolizer name, the geometry, and then
 * either extended data or a description link. getStylesKml or getStyleKml write the styles those
 * styleUrl references point at. Both sides take ids from getSymboleName, so a placemark's #name
 * reaches a StyleMap for polygon symbolizers and a plain Style otherwise. Coordinate output reads
 * the static defaultZ, which the polygon writer sets to 100 and no method sets back. Failures are
 * rethrown as uGEonException with code "1102".
 */
package com.telbenia.gisp.wms;

import com.telbenia.common.cfg.objectserver.BaseConfig;
import com.telbenia.common.cfg.objectserver.ConfigManager;
import com.telbenia.common.uGEonException;
import com.telbenia.gisp.feature.FeatureUtil;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.LineString;
import com.vividsolutions.jts.geom.MultiLineString;
import com.vividsolutions.jts.geom.MultiPoint;
import com.vividsolutions.jts.geom.MultiPolygon;
import com.vividsolutions.jts.geom.Point;
import com.vividsolutions.jts.geom.Polygon;

import net.opengis.ogc.PropertyNameType;
import net.opengis.se.ExternalGraphicType;
import net.opengis.se.FeatureTypeStyleType;
import net.opengis.se.FillType;
import net.opengis.se.GeometryType;
import net.opengis.se.GraphicType;
import net.opengis.se.LineSymbolizerType;
import net.opengis.se.OnlineResourceType;
import net.opengis.se.PointSymbolizerType;
import net.opengis.se.PolygonSymbolizerType;
import net.opengis.se.RuleType;
import net.opengis.se.StrokeType;
import net.opengis.se.SvgParameterType;
import net.opengis.se.SymbolizerType;
import net.opengis.sld.UserStyleDocument;

import org.apache.commons.lang3.StringEscapeUtils;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.opengis.feature.type.AttributeType;

public class SimpleFeature2Kml {

	/**
	 * Altitude written as the third value of every coordinate tuple. Because it is static and
	 * shared by all callers, it is 0 until getPolygonKmlString first runs and 100 from then on,
	 * for points, lines and rings alike.
	 */
	private static int defaultZ = 0;
	
	/**
	 * Returns "" when no usable geometry is found, otherwise one Placemark element. The geometry
	 * property named by the symbolizer is tried first, then the feature's default geometry.
	 * bSetDesc matters only when NID is not exactly 10 characters long.
	 */
	public static String getPlaceMarkKml(String sLayer, SimpleFeature feature, SymbolizerType symbol, boolean bSetDesc) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			//set geometry
			Geometry geoms = (Geometry)feature.getAttribute(getGeometryFieldName(symbol));
			// Falls back when the symbolizer names no geometry property or the feature has no
			// value under that name.
			if(geoms == null) {
				geoms = (Geometry)feature.getDefaultGeometry();
			}
			// An empty geometry with zero parts also yields "", so the caller gets no Placemark
			// rather than one without coordinates.
			if(geoms == null || geoms.getNumGeometries() < 1) return "";

			//set attribute
            String sNid = FeatureUtil.getAttribueValue(feature, "NID");
			// The id is "layer.NID"; a missing NID is written as the text "null". Attribute text is
			// escaped for XML here and in the name, data and description.
			dtaBuffer.append("<Placemark id=\"" + StringEscapeUtils.escapeXml10(sLayer + "." + sNid) + "\">");
			dtaBuffer.append(getNameString(feature));
			dtaBuffer.append(getStyleUrlKmlString(symbol));
			dtaBuffer.append(getGeometryKmlString(geoms));
            // A 10-character NID selects the attribute table, and any other NID, including null,
            // falls to the description branch. For example, NID "1234567890" gives ExtendedData,
            // while "12345" gives a description link when bSetDesc is true and nothing when it is
            // false.
            if(sNid != null && sNid.length() == 10) {
                dtaBuffer.append(getExtendedDataKmlString(feature));
            } else if(bSetDesc) {
                // The link is "<infoUrl>?nid=<NID>", with infoUrl read from the base
                // configuration's etc properties on each call.
                BaseConfig conf = ConfigManager.getInstance().getBaseConfig();
                String sInfoUrl = conf.getEtcPropertyValue("infoUrl");
                String sDesc = String.format("<description>%s?nid=%s</description>", sInfoUrl, StringEscapeUtils.escapeXml10(sNid));
                dtaBuffer.append(sDesc);
            }

			dtaBuffer.append("</Placemark>");
		} catch(Exception e) {
			// The stack trace is printed only at this level; the nested helpers rethrow without
			// printing.
			e.printStackTrace();
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Returns a name element holding the escaped NAME attribute, or an empty name element when the
	 * attribute is absent. For example, NAME "A&B" gives <name>A&amp;B</name>.
	 */
	public static String getNameString(SimpleFeature feature) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		try {
			dtaBuffer.append("<name>");
            String sName = FeatureUtil.getAttribueValue(feature, "NAME");
            if(sName == null) {
                sName = "";
            }
			dtaBuffer.append(StringEscapeUtils.escapeXml10(sName) + "</name>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		return dtaBuffer.toString();
	}
	
	/**
	 * Writes one Data element per remaining attribute, in feature-type order and each on its own
	 * line, inside a single ExtendedData element.
	 */
	public static String getExtendedDataKmlString(SimpleFeature feature) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		dtaBuffer.append("<ExtendedData>");
		
		try {
			SimpleFeatureType fType = feature.getFeatureType();
			// Names come from the feature type, so every schema column is visited even when the
			// feature holds no value for it.
			for (int k=0;k < fType.getAttributeCount();k++) {
				AttributeType attrType = fType.getType(k);
	           
	            String name = attrType.getName().getLocalPart();
	            Object oAttr = feature.getAttribute(name);
	            
	            // Geometry columns and the GID and CTIME columns are left out, with case ignored.
	            // Values are escaped for XML, and null becomes "null".
	            if (name.compareToIgnoreCase("Point")!=0
        		 && name.compareToIgnoreCase("LineString")!=0
        		 && name.compareToIgnoreCase("Polygon")!=0
        		 && name.compareToIgnoreCase("MultiPoint")!=0
        		 && name.compareToIgnoreCase("MultiLineString")!=0
        		 && name.compareToIgnoreCase("MultiPolygon")!=0
        		 && name.compareToIgnoreCase("WKB_GEOMETRY")!=0
        		 && name.compareToIgnoreCase("GID")!=0
        		 && name.compareToIgnoreCase("CTIME")!=0) {
	            	dtaBuffer.append("<Data name=\"" + name + "\"><value>" + StringEscapeUtils.escapeXml10(oAttr + "") + "</value></Data>\n");
	            }
			}

			dtaBuffer.append("</ExtendedData>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Builds a plain-text description with one "name : value" line per attribute. Unlike
	 * getExtendedDataKmlString, it keeps GID and CTIME and filters out only geometry column names.
	 */
	public static String getDescriptionKmlString(SimpleFeature feature) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		dtaBuffer.append("<description>");
		
		try {
			SimpleFeatureType fType = feature.getFeatureType();
			for (int k=0;k < fType.getAttributeCount();k++) {
				AttributeType attrType = fType.getType(k);
	           
	            String name = attrType.getName().getLocalPart();
	            Object oAttr = feature.getAttribute(name);
	            
	            if (name.compareToIgnoreCase("Point")!=0
	        		 && name.compareToIgnoreCase("LineString")!=0
	        		 && name.compareToIgnoreCase("Polygon")!=0
	        		 && name.compareToIgnoreCase("MultiPoint")!=0
	        		 && name.compareToIgnoreCase("MultiLineString")!=0
	        		 && name.compareToIgnoreCase("MultiPolygon")!=0
	        		 && name.compareToIgnoreCase("WKB_GEOMETRY")!=0) {
	            	
	            	// String values are re-decoded: their characters are encoded as Cp1252 bytes
	            	// and those bytes are read back as EUC_KR text. All other values use their
	            	// string form, with null shown as "null".
	            	if(oAttr instanceof String) {
	            		String sEntry = (String) oAttr;
	            		String objData = "";
	            		try {
	            			objData = new String(sEntry.getBytes("Cp1252"), "EUC_KR");
	            		} catch(Exception e) {
	            			dtaBuffer.append(name + " : " + "\n");
	            		}
	            		
	            		dtaBuffer.append(name + " : " + StringEscapeUtils.escapeXml10(objData) + "\n");
	            	} else {
	            		dtaBuffer.append(name + " : " + StringEscapeUtils.escapeXml10(oAttr + "") + "\n");
	            	}
	            }
			}

			dtaBuffer.append("</description>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	
	/**
	 * Dispatches on the runtime JTS type, and any other type, such as a plain GeometryCollection,
	 * gives "". A JTS LinearRing is a LineString, so it is written as a LineString.
	 */
	public static String getGeometryKmlString(Geometry geoms) throws uGEonException {
		try {
			if(geoms instanceof Point) {
				return getPointKmlString((Point) geoms);
			} else if(geoms instanceof LineString) {
				return getLineStringKmlString((LineString) geoms);
			} else if(geoms instanceof Polygon) {
				return getPolygonKmlString((Polygon) geoms);
			} else if(geoms instanceof MultiPoint || geoms instanceof MultiLineString|| geoms instanceof MultiPolygon) {
				return getMultiGeometryKmlString(geoms);
			}
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		// Reached for types the chain above does not match; the placemark then carries no geometry
		// element.
		return "";
	}
	
	/**
	 * Writes one coordinate tuple in x,y,z order with seven decimals, and a null point gives "".
	 * For example, x 126.978 and y 37.5665 with defaultZ 0 give "126.9780000,37.5665000,0 ".
	 */
	public static String getPointKmlString(Point pos) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			if(pos != null) {
				dtaBuffer.append("<Point>");
				dtaBuffer.append("<coordinates>\n");
				dtaBuffer.append(String.format("%.7f,%.7f,%d ", pos.getX(), pos.getY(), defaultZ));
				dtaBuffer.append("</coordinates>");
				dtaBuffer.append("</Point>");
			}
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Writes every vertex in order, each tuple followed by a space, since KML separates tuples by
	 * whitespace. A null line gives "".
	 */
	public static String getLineStringKmlString(LineString line) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			if(line != null) {
				dtaBuffer.append("<LineString>");
				dtaBuffer.append("<coordinates>\n");
				int nPoints = line.getNumPoints();
				for(int i = 0; i < nPoints; i++) {
					Point pos = line.getPointN(i);
					dtaBuffer.append(String.format("%.7f,%.7f,%d ", pos.getX(), pos.getY(), defaultZ));
				}
				dtaBuffer.append("</coordinates>");
				dtaBuffer.append("</LineString>");
			}
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	public static String getPolygonKmlString(Polygon poly) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		// Sets the shared altitude before any ring is written, so this polygon's vertices, and all
		// later output in the process, carry z 100.
		defaultZ = 100;
		
		try {
			if(poly != null) {
				dtaBuffer.append("<Polygon>");
                // Rings are placed at absolute altitude, the z of 100 written on each vertex, and
                // extrude joins them down to the ground.
                dtaBuffer.append("<extrude>1</extrude><tessellate>1</tessellate><altitudeMode>absolute</altitudeMode>");
				dtaBuffer.append("<outerBoundaryIs><LinearRing><coordinates>\n");
				// JTS rings repeat the first vertex as the last, so the closed ring KML expects is
				// copied vertex for vertex.
				LineString exteriorRing = poly.getExteriorRing();
				for(int i = 0; i < exteriorRing.getNumPoints(); i++) {
					Point pos = exteriorRing.getPointN(i);
					dtaBuffer.append(String.format("%.7f,%.7f,%d ", pos.getX(), pos.getY(), defaultZ));
				}
				dtaBuffer.append("</coordinates></LinearRing></outerBoundaryIs>");
				
				// Each hole gets its own innerBoundaryIs element, in JTS ring order; a polygon
				// without holes writes only the outer boundary.
				int interiorN = poly.getNumInteriorRing();
				if(interiorN > 0) {
					for(int i = 0; i < interiorN; i++) {
						LineString innerRing = poly.getInteriorRingN(i);
						dtaBuffer.append("<innerBoundaryIs><LinearRing><coordinates>\n");
						for(int j = 0; j < innerRing.getNumPoints(); j++) {
							Point pos = innerRing.getPointN(j);
							dtaBuffer.append(String.format("%.7f,%.7f,%d ", pos.getX(), pos.getY(), defaultZ));
						}
						dtaBuffer.append("</coordinates></LinearRing></innerBoundaryIs>");
					}
				}
				
				dtaBuffer.append("</Polygon>");
			}
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Wraps the members in one MultiGeometry using the single-geometry writers, and members of
	 * other types are skipped. A Polygon member sets defaultZ to 100 for everything written after
	 * it, including later members.
	 */
	public static String getMultiGeometryKmlString(Geometry geoms) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			if(geoms != null) {
				dtaBuffer.append("<MultiGeometry>");
				int nCount = geoms.getNumGeometries();
				for(int i = 0; i < nCount; i++) {
					Geometry nGeoms = geoms.getGeometryN(i);
					if(nGeoms instanceof Point) {
						dtaBuffer.append(getPointKmlString((Point)nGeoms));
					} else if(nGeoms instanceof LineString) {
						dtaBuffer.append(getLineStringKmlString((LineString)nGeoms));
					} else if(nGeoms instanceof Polygon) {
						dtaBuffer.append(getPolygonKmlString((Polygon)nGeoms));
					}
				}
				dtaBuffer.append("</MultiGeometry>");
			}
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	

	/**
	 * Returns the text of the geometry PropertyName in a polygon, line or point symbolizer. It
	 * returns null for any other symbolizer type or when no geometry is set.
	 */
	protected static String getGeometryFieldName(SymbolizerType symbol) throws uGEonException {
		String geomFieldName = null;
		
		try {
			GeometryType geomType = null;
			if(symbol instanceof PolygonSymbolizerType) {
				PolygonSymbolizerType polySymbol = (PolygonSymbolizerType)symbol;
				geomType = polySymbol.getGeometry();
			} else if(symbol instanceof LineSymbolizerType) {
				LineSymbolizerType lineSymbol = (LineSymbolizerType)symbol;
				geomType = lineSymbol.getGeometry();
			} else if(symbol instanceof PointSymbolizerType) {
				PointSymbolizerType pointSymbol = (PointSymbolizerType)symbol;
				geomType = pointSymbol.getGeometry();
			}
			
			if(geomType == null) return null;
			
			PropertyNameType propertyName = geomType.getPropertyName();
			// Reads the value of the first DOM child, so the name must be plain text directly
			// inside PropertyName. An empty PropertyName has no child and ends in the catch.
			geomFieldName = propertyName.getDomNode().getFirstChild().getNodeValue();
		} catch (Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return geomFieldName;
	}

	/**
	 * Walks every style, feature type style, rule and symbolizer in array order, skipping a null
	 * array at any level. Polygon symbolizers yield a Style plus a StyleMap, and others a Style.
	 * Symbolizers with the same name, or several unnamed ones, produce elements with the same id.
	 */
	public static String getStylesKml(UserStyleDocument.UserStyle[] userStyles) throws uGEonException {
		if(userStyles == null || userStyles.length < 1) return "";
		
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			for(int i = 0; i < userStyles.length; i++) {
				FeatureTypeStyleType[] featureTypes = userStyles[i].getFeatureTypeStyleArray();
				if(featureTypes == null) continue;
				for(int j = 0; j < featureTypes.length; j++) {
					RuleType[] ruleTypes = featureTypes[j].getRuleArray();
					if(ruleTypes == null) continue;
					
					for(int k = 0; k < ruleTypes.length; k++) {
						SymbolizerType[] symbols = ruleTypes[k].getSymbolizerArray();
						if(symbols == null) continue;
						
						for(int l = 0; l < symbols.length; l++) {
							if(symbols[l] instanceof PolygonSymbolizerType) {
								dtaBuffer.append(getPolygonStyleMapKmlString(symbols[l]));
							} else {
								dtaBuffer.append(getStyleKmlString(symbols[l]));
							}
						}
					}
				}
			}
			// Written once after all symbolizers, because every polygon StyleMap's highlight pair
			// refers to #highlight.
			dtaBuffer.append("<Style id=\"highlight\"><LineStyle><color>FFFFFF</color><width>1</width></LineStyle><PolyStyle><color>DCFF0000</color></PolyStyle></Style>\n");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * For a symbolizer named "parcel", writes Style "parcel_1" and StyleMap "parcel". The
	 * StyleMap's normal pair points at #parcel_1 and its highlight pair at #highlight, so a
	 * placemark's styleUrl #parcel picks the StyleMap.
	 */
	public static String getPolygonStyleMapKmlString(SymbolizerType symbol) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			dtaBuffer.append(getPolygonStyleMapKml(symbol));
			String sStyleMap = String.format("<StyleMap id=\"%s\"><Pair><key>normal</key><styleUrl>#%s_1</styleUrl></Pair><Pair><key>highlight</key><styleUrl>#highlight</styleUrl></Pair></StyleMap>", getSymboleName(symbol), getSymboleName(symbol));
			dtaBuffer.append(sStyleMap);
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Gives the id shared by styleUrl, Style and StyleMap. A null name, or one shorter than two
	 * bytes in the platform default charset, becomes "default": "A" becomes "default" while "ab"
	 * is kept.
	 */
	public static String getSymboleName( SymbolizerType symbol) {
		String sName = symbol.getName();
		if(sName == null || sName.getBytes().length < 2) {
			sName = "default";
		}
		
		return sName;
	}
	
	/**
	 * Only a polygon symbolizer adds content; any other type yields an empty Style with the "_1"
	 * id.
	 */
	public static String getPolygonStyleMapKml(SymbolizerType symbol) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();

		String sName = getSymboleName(symbol);
		sName = sName + "_1";
		
		try {
			dtaBuffer.append(String.format("<Style id=\"%s\">", sName));
			if(symbol instanceof PolygonSymbolizerType) {
				PolygonSymbolizerType polySymbol = (PolygonSymbolizerType)symbol;
				dtaBuffer.append(getLineStyleKmlString(polySymbol.getStroke()));
				// Without a fill, a fully transparent PolyStyle is written, so only the outline
				// shows.
				if(polySymbol.getFill() == null) {
					dtaBuffer.append("<PolyStyle><color>00000000</color><colorMode>normal</colorMode></PolyStyle>");
				} else {
					dtaBuffer.append(getFillKmlString(polySymbol.getFill()));
				}
			}
			dtaBuffer.append("</Style>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Same walk as getStylesKml, but for a single style; a null style or null feature type array
	 * gives "". The highlight Style is appended on each call, so calling this for several styles
	 * repeats that id.
	 */
	public static String getStyleKml(UserStyleDocument.UserStyle userStyle) throws uGEonException {
		if(userStyle == null) return "";
		
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			
			FeatureTypeStyleType[] featureTypes = userStyle.getFeatureTypeStyleArray();
			if(featureTypes == null) return "";
			
			for(int j = 0; j < featureTypes.length; j++) {
				RuleType[] ruleTypes = featureTypes[j].getRuleArray();
				if(ruleTypes == null) continue;
				
				for(int k = 0; k < ruleTypes.length; k++) {
					SymbolizerType[] symbols = ruleTypes[k].getSymbolizerArray();
					if(symbols == null) continue;
					
					for(int l = 0; l < symbols.length; l++) {
						if(symbols[l] instanceof PolygonSymbolizerType) {
							dtaBuffer.append(getPolygonStyleMapKmlString(symbols[l]));
						} else {
							dtaBuffer.append(getStyleKmlString(symbols[l]));
						}
					}
				}
			}
			dtaBuffer.append("<Style id=\"highlight\"><LineStyle><color>FFFFFF</color><width>1</width></LineStyle><PolyStyle><color>DCFF0000</color></PolyStyle></Style>\n");
			
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Refers to the Style or StyleMap that the style writers give the same id.
	 */
	protected static String getStyleUrlKmlString(SymbolizerType symbol) {
		String sName = getSymboleName(symbol);
		return String.format("<styleUrl>#%s</styleUrl>", sName);
	}
	
	/**
	 * Point symbolizers use the first external graphic's href as an icon. Line symbolizers get a
	 * LineStyle, polygon ones a LineStyle plus a PolyStyle, and others an empty Style.
	 */
	public static String getStyleKmlString(SymbolizerType symbol) throws uGEonException {
		StringBuffer dtaBuffer = new StringBuffer();
		String sName = getSymboleName(symbol);
		
		try {
			dtaBuffer.append(String.format("<Style id=\"%s\">", sName));
			
			if(symbol instanceof PointSymbolizerType) {
				PointSymbolizerType pointSymbol = (PointSymbolizerType)symbol;
				GraphicType graphic = pointSymbol.getGraphic();
				int nExGrapthic = graphic.sizeOfExternalGraphicArray();
				// Returns "" instead of a partial Style, dropping the opening tag already
				// buffered, when there is no external graphic or its href is null or under two
				// bytes.
				if(nExGrapthic < 1) return "";
				
				ExternalGraphicType exGraphic = graphic.getExternalGraphicArray(0);
				OnlineResourceType onlineRes = exGraphic.getOnlineResource();
				String resHerf = onlineRes.getHref();
				if(resHerf == null || resHerf.getBytes().length < 2) return "";
				
				dtaBuffer.append("<IconStyle><scale>-1</scale><Icon><href>" + resHerf + "</href></Icon></IconStyle>");
			} else if(symbol instanceof LineSymbolizerType) {
				LineSymbolizerType lineSymbol = (LineSymbolizerType)symbol;
				StrokeType strokeType = lineSymbol.getStroke();
				dtaBuffer.append(getLineStyleKmlString(strokeType));
			} else if(symbol instanceof PolygonSymbolizerType) {
				PolygonSymbolizerType polySymbol = (PolygonSymbolizerType)symbol;
				dtaBuffer.append(getLineStyleKmlString(polySymbol.getStroke()));
				if(polySymbol.getFill() == null) {
					dtaBuffer.append("<PolyStyle><color>00000000</color><colorMode>normal</colorMode></PolyStyle>");
				} else {
					dtaBuffer.append(getFillKmlString(polySymbol.getFill()));
				}
			}
			
			dtaBuffer.append("</Style>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Converts SVG stroke parameters, matched by name with case ignored, to a KML LineStyle.
	 * Missing ones default to black, opacity 1.0 and width "2", and a later parameter with the
	 * same name replaces an earlier one.
	 */
	protected static String getLineStyleKmlString(StrokeType strokeType) throws uGEonException {
		// A missing stroke or missing parameters give no LineStyle at all.
		if(strokeType == null || strokeType.getSvgParameterArray() == null) return "";
		
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			String strokeValue = null;
			String strokeopacityValue = null;
			// Width is copied as text, not parsed, so the SLD value goes into the KML unchanged.
			String strokewidthValue = "2";
			for(int i = 0;i < strokeType.sizeOfSvgParameterArray(); i++) {
				SvgParameterType  svgParameter = strokeType.getSvgParameterArray(i);
				String svgName = svgParameter.getName();
				if(svgName.compareToIgnoreCase("stroke") == 0) {
					strokeValue = svgParameter.getDomNode().getFirstChild().getNodeValue();
				} else if(svgName.compareToIgnoreCase("stroke-opacity") == 0) {
					strokeopacityValue = svgParameter.getDomNode().getFirstChild().getNodeValue();
				} else if(svgName.compareToIgnoreCase("stroke-width") == 0) {
					strokewidthValue = svgParameter.getDomNode().getFirstChild().getNodeValue();
				}
			}
			
			if(strokeValue == null) {
				strokeValue = "#000000";
			}
			
			if(strokeopacityValue == null) {
				strokeopacityValue = "1.0";
			}
			
			if(strokewidthValue == null) {
				strokewidthValue = "2";
			}
			
			
			// #RRGGBB -> AABBGGRR
			int length = strokeValue.length();
			// Takes the last six characters, so "#FF8800" and "FF8800" give the same result. A
			// value shorter than six characters makes substring throw and ends in the catch.
			int startPos = length - 6;
			String sR = strokeValue.substring(startPos, startPos + 2);
			String sG = strokeValue.substring(startPos + 2, startPos + 4);
			String sB = strokeValue.substring(startPos +4, startPos + 6);
			
			// Opacity is scaled to 255 and truncated: 0.5 gives 127 (7F) and 1.0 gives 255 (FF).
			int iAlpha = (int)(Float.parseFloat(strokeopacityValue) * 255);
			
			// KML orders the channels alpha, blue, green, red, so "#FF8800" at opacity 0.5 becomes
			// "7F0088FF".
			String sColor = String.format("%02X%s%s%s", iAlpha, sB, sG, sR);
			
			dtaBuffer.append("<LineStyle><color>" + sColor + "</color><width>" + strokewidthValue +"</width></LineStyle>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}
	
	/**
	 * Same conversion as getLineStyleKmlString, but for fill and fill-opacity, producing a
	 * PolyStyle. With neither parameter present, the fill is opaque black, "FF000000".
	 */
	protected static String getFillKmlString(FillType fillType) throws uGEonException {
		if(fillType == null || fillType.getSvgParameterArray() == null) return "";
		
		StringBuffer dtaBuffer = new StringBuffer();
		
		try {
			String fillValue = null;
			String fillopacityValue = null;
			for(int i = 0;i < fillType.sizeOfSvgParameterArray(); i++) {
				SvgParameterType  svgParameter = fillType.getSvgParameterArray(i);
				String svgName = svgParameter.getName();
				if(svgName.compareToIgnoreCase("fill") == 0) {
					fillValue = svgParameter.getDomNode().getFirstChild().getNodeValue();
				} else if(svgName.compareToIgnoreCase("fill-opacity") == 0) {
					fillopacityValue = svgParameter.getDomNode().getFirstChild().getNodeValue();
				}
			}
			
			if(fillValue == null) {
				fillValue = "#000000";
			}
			
			if(fillopacityValue == null) {
				fillopacityValue = "1.0";
			}
			
			// #RRGGBB -> AABBGGRR
			int length = fillValue.length();
			// Same last-six-characters rule as the stroke colour; for example, fill "#3366CC" at
			// opacity 1.0 gives "FFCC6633".
			int startPos = length - 6;
			String sR = fillValue.substring(startPos, startPos + 2);
			String sG = fillValue.substring(startPos + 2, startPos + 4);
			String sB = fillValue.substring(startPos +4, startPos + 6);
			
			int iAlpha = (int)(Float.parseFloat(fillopacityValue) * 255);
			
			String sColor = String.format("%02X%s%s%s", iAlpha, sB, sG, sR);
			
			dtaBuffer.append("<PolyStyle><color>" + sColor + "</color><colorMode>normal</colorMode></PolyStyle>");
		} catch(Exception e) {
			throw new uGEonException("1102", e.getMessage(), e);
		}
		
		return dtaBuffer.toString();
	}

}
