/*
 * Decides whether one SimpleFeature passes one OGC filter. filter() is the entry point and
 * evaluates only the first part present: the id list first, then a spatial operator, then a
 * comparison operator. A null filter or logical operators let the feature pass. The other public
 * methods each handle one part and read operator names and literals straight from the XML DOM
 * nodes. Property names are cut to the text after their last ':' (or, with none, their last '/'),
 * so "tbmyd:wkb_geometry" becomes "wkb_geometry".
 */
package com.telbenia.gisp.util;

import com.telbenia.common.log.Logger;
import com.telbenia.common.log.LoggerFactory;
import com.telbenia.gisp.datasource.util.GeometryConverter;
import com.telbenia.gisp.feature.FeatureUtil;
import com.vividsolutions.jts.geom.Envelope;
import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

import java.util.regex.Pattern;

import net.opengis.gml.AbstractGeometryType;
import net.opengis.gml.EnvelopeType;
import net.opengis.ogc.AbstractIdType;
import net.opengis.ogc.BBOXType;
import net.opengis.ogc.BinaryComparisonOpType;
import net.opengis.ogc.BinarySpatialOpType;
import net.opengis.ogc.ComparisonOpsType;
import net.opengis.ogc.DistanceBufferType;
import net.opengis.ogc.DistanceType;
import net.opengis.ogc.ExpressionType;
import net.opengis.ogc.FeatureIdType;
import net.opengis.ogc.FilterType;
import net.opengis.ogc.GmlObjectIdType;
import net.opengis.ogc.LiteralType;
import net.opengis.ogc.LowerBoundaryType;
import net.opengis.ogc.PropertyIsBetweenType;
import net.opengis.ogc.PropertyIsLikeType;
import net.opengis.ogc.PropertyIsNullType;
import net.opengis.ogc.PropertyNameType;
import net.opengis.ogc.SpatialOpsType;
import net.opengis.ogc.UpperBoundaryType;

import org.opengis.feature.simple.SimpleFeature;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class FeatureFilter {

	protected final Logger log = LoggerFactory.getLogger(getClass());

	/**
	 * The feature and filter are fixed at construction, so one instance evaluates exactly one
	 * feature against one filter.
	 */
	protected SimpleFeature feature = null;

	protected FilterType filter = null;

	public FeatureFilter(SimpleFeature feature, FilterType filter) {
		this.feature = feature;
		this.filter = filter;
	}

	/**
	 * Passes when any listed id equals the feature's id, ignoring case. The feature id keeps what
	 * follows its first '.', but each filter id keeps what follows its last '.'. Feature
	 * "roads.17" and filter "roads.17" both give "17". With no dot, the whole string is used. A
	 * feature id "a.b.17" gives "b.17" and matches no filter id.
	 */
	public boolean filterAbstractId(AbstractIdType[] abstractIds) {
		String fid = feature.getID();// layerName.featureId
		int dotPos = fid.indexOf(".");
		fid = fid.substring(dotPos + 1);

		for (int i = 0; i < abstractIds.length; i++) {
			String sId = null;
			if (abstractIds[i] instanceof FeatureIdType) {
				FeatureIdType featureid = (FeatureIdType) abstractIds[i];
				sId = featureid.getFid().substring(featureid.getFid().lastIndexOf(".") + 1);
			} else if (abstractIds[i] instanceof GmlObjectIdType) {
				GmlObjectIdType gmlObjectid = (GmlObjectIdType) abstractIds[i];
				String gmlId = gmlObjectid.getId();
				int index = gmlId.lastIndexOf(".");
				sId = gmlId.substring(index + 1);
			} else if (abstractIds[i] instanceof AbstractIdType) {
				Element element = (Element) abstractIds[i].getDomNode();
				String gmlId = element.getAttribute("id");
				int index = gmlId.lastIndexOf(".");
				sId = gmlId.substring(index + 1);
			}

			// A null entry matches none of the type checks, leaves sId null and is skipped.
			if (sId != null && fid.compareToIgnoreCase(sId) == 0) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Evaluates one spatial operator with the feature as the receiver, e.g. Within means the
	 * feature lies inside the filter geometry. The property name is parsed but not used; the
	 * feature's default geometry is always tested.
	 */
	public boolean filterSpatialOps(SpatialOpsType spOps) {

		try {
			// 目标要素的几何特征
			Geometry featureGeom = (Geometry) feature.getDefaultGeometry();

			// 判断当前条件是几何条件
			if (spOps instanceof BinarySpatialOpType) { // 处理简单的几何操作
				BinarySpatialOpType binaryOps = (BinarySpatialOpType) spOps;

				// 获取几何操作的名字
				Node opNode = binaryOps.getDomNode();
				// The operator is the element's local name, such as "Touches", and it is compared
				// below ignoring case.
				String opName = opNode.getLocalName();

				// 获取几何操作中字段名的值 tbmyd:wkb_geometry或者wkb_geometry
				PropertyNameType propertyName = binaryOps.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild()
						.getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0)
					index = name.lastIndexOf("/");
				name = name.substring(index + 1);

				Geometry jtsGeom = null;
				// If both an envelope and a geometry are set, the envelope wins and is turned into
				// a polygon for the JTS predicates. If neither is set, jtsGeom stays null, any
				// named operator then throws, and the catch rejects the feature.
				if (binaryOps.isSetEnvelope()) { // 运算几何为Envelope空间要素
					EnvelopeType env = binaryOps.getEnvelope();
					Envelope jtsEnv = GeometryConverter
							.EnvelopeType2Jts(env);
					GeometryFactory geomFactory = new GeometryFactory();
					jtsGeom = geomFactory.toGeometry(jtsEnv);
				}

				else if (binaryOps.isSetGeometry()) { // 运算几何为Geometry空间要素
					AbstractGeometryType geom = binaryOps.getGeometry();
					jtsGeom = GeometryConverter
							.AbstractGeometryType2Geometry(geom);
				}

				// 判断运算几何和目标几何之间的关系
				if (opName.compareToIgnoreCase("Disjoint") == 0) { // 不相交
					return jtsGeom.disjoint(featureGeom);
				} else if (opName.compareToIgnoreCase("Touches") == 0) { // 邻接
					return jtsGeom.touches(featureGeom);
				} else if (opName.compareToIgnoreCase("Within") == 0) { // 在内部
					return featureGeom.within(jtsGeom);
				} else if (opName.compareToIgnoreCase("Overlaps") == 0) { // 重叠
					return jtsGeom.overlaps(featureGeom);
				} else if (opName.compareToIgnoreCase("Crosses") == 0) { // 交叉
					return jtsGeom.crosses(featureGeom);
				} else if (opName.compareToIgnoreCase("Intersects") == 0) { // 相交
					return jtsGeom.intersects(featureGeom);
				} else if (opName.compareToIgnoreCase("Contains") == 0) { // 包含
					// Contains is tested as the feature containing the filter geometry, the mirror
					// image of Within.
					return featureGeom.contains(jtsGeom);
				} else if (opName.compareToIgnoreCase("Equals") == 0) { // 相等
					return jtsGeom.equals(featureGeom);
				} else {
					// Any operator name outside this list lets the feature pass.
					return true;
				}
			}

			// 处理距离几何
			else if (spOps instanceof DistanceBufferType) {
				DistanceBufferType distBuffer = (DistanceBufferType) spOps;

				// 获取几何操作的名字
				Node opNode = distBuffer.getDomNode();
				String opName = opNode.getLocalName();

				// 获取几何操作中字段名的值 tbmyd:wkb_geometry或者wkb_geometry
				PropertyNameType propertyName = distBuffer.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild()
						.getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0)
					index = name.lastIndexOf("/");
				name = name.substring(index + 1);

				// 获取运算的几何特征
				AbstractGeometryType geom = distBuffer.getGeometry();
				Geometry jtsGeom = GeometryConverter
						.AbstractGeometryType2Geometry(geom);

				// 获取距离及单位
				DistanceType dist = distBuffer.getDistance();
				String unit = dist.getUnits();
				String sDist = dist.getDomNode().getFirstChild().getNodeValue();

				// 计算几何和目标Feature的几何距离
				double realDistance = jtsGeom.distance(featureGeom);
				if (opName.compareToIgnoreCase("DWithin") == 0) { // <=
																	// distance
					if (realDistance <= Double.parseDouble(sDist))
						return true;
					else
						return false;
				} else { // Beyond, > distance
					// Every operator name other than DWithin is handled as Beyond.
					if (realDistance > Double.parseDouble(sDist))
						return true;
					else
						return false;
				}
			}

			// 处理BBox几何
			else if (spOps instanceof BBOXType) {
				BBOXType box = (BBOXType) spOps;

				// bbox的操作名为相交
				String opName = "intersects";

				PropertyNameType propertyName = box.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild()
						.getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0)
					index = name.lastIndexOf("/");
				name = name.substring(index + 1);

				EnvelopeType env = box.getEnvelope();
				Envelope jtsEnv = GeometryConverter.EnvelopeType2Jts(env);
				GeometryFactory geomFactory = new GeometryFactory();
				Geometry jtsGeom = geomFactory.toGeometry(jtsEnv);

				// BBOX carries no operator name of its own and is always an intersection test
				// between the box polygon and the feature.
				return jtsGeom.intersects(featureGeom);

			}

		} catch (Exception e) {
			// Any failure here, such as a null geometry or a non-numeric distance, rejects the
			// feature.
			log.error(e.getMessage());
			return false;
		}

		// An unknown operator type lets the feature pass; an exception rejects it.
		return true;
	}

	public boolean filterComparisonOps(ComparisonOpsType compOps) {
		try {
			// A missing comparison operator lets the feature pass.
			if (compOps == null)
				return true;

			if (compOps instanceof PropertyIsLikeType) {
				PropertyIsLikeType propertyLike = (PropertyIsLikeType) compOps;

				PropertyNameType propertyName = propertyLike.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild()
						.getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0)
					index = name.lastIndexOf("/");
				name = name.substring(index + 1);

				LiteralType literalValue = propertyLike.getLiteral();
				String value = literalValue.getDomNode().getFirstChild()
						.getNodeValue();

				// A missing or empty wildcard defaults to '%'. A missing escape or
				// single-character mark never matches, since String.equals(null) is false.
				String wildCard = propertyLike.getWildCard();
				if (wildCard == null || wildCard.length() < 1)
					wildCard = "%";

				String escapeChar = propertyLike.getEscapeChar();
				String singleChar = propertyLike.getSingleChar();

				// The literal must match the whole value: the wildcard stands for any run of
				// characters, the single character for one, and the escape character makes the
				// next character plain.
				StringBuffer regex = new StringBuffer("(?s)");
				// Each character is checked as escape, then wildcard, then single mark. For
				// example, "Ro%d" with wildcard '%' becomes "(?s)", then quoted 'R' and 'o', then
				// ".*", then quoted 'd'. That pattern matches "Road" and "Round" but not "Roads".
				// An escape as the last character has nothing to escape and goes through the
				// remaining cases.
				for (int i = 0; i < value.length(); i++) {
					String sChar = value.substring(i, i + 1);
					if (sChar.equals(escapeChar) && i + 1 < value.length())
						regex.append(Pattern.quote(value.substring(++i, i + 1)));
					else if (sChar.equals(wildCard))
						regex.append(".*");
					else if (sChar.equals(singleChar))
						regex.append(".");
					else
						regex.append(Pattern.quote(sChar));
				}
				String sFatureValue = FeatureUtil.getAttribueValue(feature,
						name);
				// matches requires the whole value to fit the pattern. A null attribute value
				// throws here, and the outer catch rejects the feature.
				if (sFatureValue.matches(regex.toString()))
					return true;
				else
					return false;
			} else if (compOps instanceof PropertyIsNullType) {
				PropertyIsNullType propertyIsNull = (PropertyIsNullType) compOps;

				PropertyNameType propertyName = propertyIsNull
						.getPropertyName();
				String name = propertyName.getDomNode().getFirstChild()
						.getNodeValue();
				int index = name.lastIndexOf(":");
				if (index < 0)
					index = name.lastIndexOf("/");
				name = name.substring(index + 1);

				String sFatureValue = FeatureUtil.getAttribueValue(feature,
						name);
				// Passes exactly when the attribute lookup yields null.
				if (sFatureValue == null)
					return true;
				else
					return false;

			} else if (compOps instanceof PropertyIsBetweenType) {
				String sName = null;
				String sLowerValue = null;
				String sUpperValue = null;

				PropertyIsBetweenType propertyIsBetween = (PropertyIsBetweenType) compOps;

				// get name
				ExpressionType nameExpression = propertyIsBetween
						.getExpression();
				// The name must be a property reference and both bounds literals. Otherwise a part
				// stays null and the feature fails.
				if (nameExpression instanceof PropertyNameType) {
					PropertyNameType propertyName = (PropertyNameType) nameExpression;
					sName = propertyName.getDomNode().getFirstChild()
							.getNodeValue();
					int index = sName.lastIndexOf(":");
					if (index < 0)
						index = sName.lastIndexOf("/");
					sName = sName.substring(index + 1);
				}

				// get lower
				LowerBoundaryType lower = propertyIsBetween.getLowerBoundary();
				ExpressionType lowerExpression = lower.getExpression();
				if (lowerExpression instanceof LiteralType) {
					LiteralType literalValue = (LiteralType) lowerExpression;
					sLowerValue = literalValue.getDomNode().getFirstChild()
							.getNodeValue();
				}

				// get upper
				UpperBoundaryType upper = propertyIsBetween.getUpperBoundary();
				ExpressionType upperExpression = upper.getExpression();
				if (upperExpression instanceof LiteralType) {
					LiteralType literalValue = (LiteralType) upperExpression;
					sUpperValue = literalValue.getDomNode().getFirstChild()
							.getNodeValue();
				}

				if (sName != null && sLowerValue != null && sUpperValue != null) {
					String sFatureValue = FeatureUtil.getAttribueValue(feature,
							sName);
					try {
						// Both bounds are inclusive and compared as doubles, so "5" between "1"
						// and "5" passes. A value or bound that does not parse as a number fails
						// the feature.
						double dValue = Double.parseDouble(sFatureValue);
						double dLower = Double.parseDouble(sLowerValue);
						double dUpper = Double.parseDouble(sUpperValue);
						if (dValue >= dLower && dValue <= dUpper)
							return true;
						else
							return false;
					} catch (Exception ex) {
					}

					return false;
				} else
					return false;
			} else {
				// Any other operator is assumed to be a binary comparison; a failed cast falls
				// into the catch, which rejects the feature.
				BinaryComparisonOpType binaryCompOp = (BinaryComparisonOpType) compOps; 

				return filterBinaryComparisonOp(binaryCompOp);
			}
		} catch (Exception e) {
			// Failures in any branch, such as a property element with no text child, reject the
			// feature.
			log.error(e.getMessage());
			return false;
		}
	}

	/**
	 * Takes the literal and the property name from the operator's expressions in either order;
	 * when several of a kind appear, the last one wins. A null operator passes.
	 */
	public boolean filterBinaryComparisonOp(BinaryComparisonOpType compOps) {
		if (compOps == null)
			return true;

		try {
			String value = null;
			String name = null;

			for (int i = 0; i < compOps.sizeOfExpressionArray(); i++) {
				ExpressionType expression1 = compOps.getExpressionArray(i);
				if (expression1 instanceof LiteralType) {
					LiteralType literalValue = (LiteralType) expression1;
					value = literalValue.getDomNode().getFirstChild()
							.getNodeValue();
				} else if (expression1 instanceof PropertyNameType) {
					PropertyNameType propertyName = (PropertyNameType) expression1;

					name = propertyName.getDomNode().getFirstChild()
							.getNodeValue();
					int index = name.lastIndexOf(":");
					if (index < 0)
						index = name.lastIndexOf("/");

					name = name.substring(index + 1);
				}
			}

			String nodeName = compOps.getDomNode().getLocalName();
			String sFatureValue = FeatureUtil.getAttribueValue(feature, name);

			// Equal and not-equal compare the raw strings case-sensitively, so "5" and "5.0"
			// differ. The four ordering operators parse both sides as doubles, so 5 < 10 holds
			// even though "5" sorts after "10" as text.
			if (nodeName.compareToIgnoreCase("PropertyIsEqualTo") == 0) { // =
				if (sFatureValue.compareTo(value) == 0)
					return true;
				else
					return false;
			} else if (nodeName.compareToIgnoreCase("PropertyIsNotEqualTo") == 0) { // !=
				if (sFatureValue.compareTo(value) != 0)
					return true;
				else
					return false;
			} else if (nodeName.compareToIgnoreCase("PropertyIsLessThan") == 0) { // <
				if (Double.parseDouble(sFatureValue) < Double.parseDouble(value))
					return true;
				else
					return false;
			} else if (nodeName.compareToIgnoreCase("PropertyIsLessThanOrEqualTo") == 0) { // <=
				if (Double.parseDouble(sFatureValue) <= Double
						.parseDouble(value))
					return true;
				else
					return false;
			} else if (nodeName.compareToIgnoreCase("PropertyIsGreaterThan") == 0) { // >
				if (Double.parseDouble(sFatureValue) > Double.parseDouble(value))
					return true;
				else
					return false;
			} else if (nodeName.compareToIgnoreCase("PropertyIsGreaterThanOrEqualTo") == 0) { // >=
				if (Double.parseDouble(sFatureValue) >= Double
						.parseDouble(value))
					return true;
				else
					return false;
			}
		} catch (Exception e) {
			e.fillInStackTrace();
		}

		// An unknown comparison name, a null value or a parse failure all reject the feature.
		return false;
	}

	public boolean filter() {
		// 判断过滤条件是否存在
		if (filter == null)
			return true;

		try {
			AbstractIdType[] abstractIds = filter.getIdArray();
			// A non-empty id list takes precedence, so spatial and comparison operators in the
			// same filter are then ignored.
			if (abstractIds != null && abstractIds.length > 0) { // FeatureId逻辑关系存在
				return filterAbstractId(abstractIds);
			} else if (filter.isSetSpatialOps()) {
				return filterSpatialOps(filter.getSpatialOps());
			} else if (filter.isSetComparisonOps()) {
				return filterComparisonOps(filter.getComparisonOps());
			} else if (filter.isSetLogicOps()) {
				// Logical operators such as And, Or and Not are not evaluated, and the feature
				// passes.
				return true;
			}
		} catch (Exception e) {
			// An exception raised here, for instance while matching ids, is logged and the feature
			// passes.
			log.error(e.getMessage());
		}

		return true;
	}

}
