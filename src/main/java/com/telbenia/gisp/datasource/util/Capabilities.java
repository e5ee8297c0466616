/*
 * Builds the body of a WFS 1.1.0 capabilities document as two fixed strings. First_Capability
 * writes service identification, service provider, operations metadata and the start of the
 * feature type list, leaving wfs:FeatureTypeList open. Last_Capability closes that element and
 * adds the supported GML object types and filter capabilities. A caller emits First_Capability,
 * then any per-feature-type entries, then Last_Capability, inside an enclosing element that
 * declares the ows, wfs, ogc and xlink prefixes, because neither method writes a root element or
 * namespace declarations. Both methods keep no state and return identical text on every call.
 */
package com.telbenia.gisp.datasource.util;

/**
 * ClassName:Capabilities
 * Function: WFS capabilities description information
 **/
public class Capabilities{
	/**
	 * Returns the leading fragment; every line begins with at least one tab, indenting it as a
	 * child of the enclosing root element.
	 */
	public static String First_Capability(){
		// A fresh buffer is created on each call, so concurrent callers share nothing.
		StringBuffer capa = new StringBuffer();
		
		// Service identification gives a title, an abstract, one keyword, and the service type WFS
		// with version 1.1.0, which clients read to decide which protocol version to speak.
		capa.append("\t<!-- sevice indentification -->\n");
		capa.append("\t<ows:ServiceIdentification>\n");
		capa.append("\t\t<ows:Title>Example Org WFS Server</ows:Title>\n");
		capa.append("\t\t<ows:Abstract>Web Deature Service maintained by Example Org</ows:Abstract>\n");
		capa.append("\t\t<ows:Keywords>\n");
		capa.append("\t\t\t<ows:Keyword>Example Org</ows:Keyword>\n");
		capa.append("\t\t</ows:Keywords>\n");
		capa.append("\t\t<ows:ServiceType>WFS</ows:ServiceType>\n");
		capa.append("\t\t<ows:ServiceTypeVersion>1.1.0</ows:ServiceTypeVersion>\n");
		capa.append("\t</ows:ServiceIdentification>\n");
		
		// The service provider section gives a provider name plus one contact person, with an
		// email address nested under ContactInfo and Address.
		capa.append("\t<!--service provider section -->\n");
		capa.append("\t<ows:ServiceProvider>\n");
		capa.append("\t\t<ows:ProviderName>Example Org</ows:ProviderName>\n");
		capa.append("\t\t<ows:ServiceContact>\n");
		capa.append("\t\t\t<ows:IndividualName>John Doe</ows:IndividualName>\n");
		capa.append("\t\t\t<ows:ContactInfo>\n");
		capa.append("\t\t\t\t<ows:Address>\n");
		capa.append("\t\t\t\t\t<ows:ElectronicMailAddress>jdoe@mail.example</ows:ElectronicMailAddress>\n");
		capa.append("\t\t\t\t</ows:Address>\n");
		capa.append("\t\t\t</ows:ContactInfo>\n");
		capa.append("\t\t</ows:ServiceContact>\n");		
		capa.append("\t</ows:ServiceProvider>\n");
		
		// Four operations are advertised: DescribeFeatureType, GetFeature, LockFeature and
		// Transaction. Each has the same pair of endpoints; the Get link ends in a question mark
		// so key-value parameters can be appended directly, while Post carries the request in the
		// body. Changing the server location means editing all eight href strings.
		capa.append("\t<!--operation meradata section-->\n");
		capa.append("\t<ows:OperationsMetadata>\n");
		capa.append("\t\t<ows:Operation name=\"DescribeFeatureType\">\n");
		capa.append("\t\t\t<ows:DCP>\n");
		capa.append("\t\t\t\t<ows:HTTP>\n");
		capa.append("\t\t\t\t\t<ows:Get xlink:href=\"http://dev2.example/uGEonServer/wfs?\"/>\n");
		capa.append("\t\t\t\t\t<ows:Post xlink:href=\"http://dev2.example/uGEonServer/wfs\"/>\n");
		capa.append("\t\t\t\t</ows:HTTP>\n");
		capa.append("\t\t\t</ows:DCP>\n");
		capa.append("\t\t</ows:Operation>\n");
		capa.append("\t\t<ows:Operation name=\"GetFeature\">\n");
		capa.append("\t\t\t<ows:DCP>\n");
		capa.append("\t\t\t\t<ows:HTTP>\n");
		capa.append("\t\t\t\t\t<ows:Get xlink:href=\"http://dev2.example/uGEonServer/wfs?\"/>\n");
		capa.append("\t\t\t\t\t<ows:Post xlink:href=\"http://dev2.example/uGEonServer/wfs\"/>\n");
		capa.append("\t\t\t\t</ows:HTTP>\n");
		capa.append("\t\t\t</ows:DCP>\n");
		capa.append("\t\t</ows:Operation>\n");	
		capa.append("\t\t<ows:Operation name=\"LockFeature\">\n");
		capa.append("\t\t\t<ows:DCP>\n");
		capa.append("\t\t\t\t<ows:HTTP>\n");
		capa.append("\t\t\t\t\t<ows:Get xlink:href=\"http://dev2.example/uGEonServer/wfs?\"/>\n");
		capa.append("\t\t\t\t\t<ows:Post xlink:href=\"http://dev2.example/uGEonServer/wfs\"/>\n");
		capa.append("\t\t\t\t</ows:HTTP>\n");
		capa.append("\t\t\t</ows:DCP>\n");
		// lockAction ALL or SOME lets a client lock every requested feature or only those not
		// already locked by others.
		capa.append("\t\t\t<ows:Parameter name=\"lockAction\">\n");
		capa.append("\t\t\t\t<ows:Value>ALL</ows:Value>\n");
		capa.append("\t\t\t\t<ows:Value>SOME</ows:Value>\n");
		capa.append("\t\t\t</ows:Parameter>\n");
		capa.append("\t\t</ows:Operation>\n");	
		capa.append("\t\t<ows:Operation name=\"Transaction\">\n");
		capa.append("\t\t\t<ows:DCP>\n");
		capa.append("\t\t\t\t<ows:HTTP>\n");
		capa.append("\t\t\t\t\t<ows:Get xlink:href=\"http://dev2.example/uGEonServer/wfs?\"/>\n");
		capa.append("\t\t\t\t\t<ows:Post xlink:href=\"http://dev2.example/uGEonServer/wfs\"/>\n");
		capa.append("\t\t\t\t</ows:HTTP>\n");
		capa.append("\t\t\t</ows:DCP>\n");
		// Transaction declares three parameters: idgen with a single value, releaseAction with ALL
		// and SOME, and srsname limited to EPSG:4326, which tells clients which reference system
		// to send coordinates in.
		capa.append("\t\t\t<ows:Parameter name=\"idgen\">\n");
		capa.append("\t\t\t\t<ows:Value>GeneateNew</ows:Value>\n");
		capa.append("\t\t\t</ows:Parameter>\n");
		capa.append("\t\t\t<ows:Parameter name=\"releaseAction\">\n");
		capa.append("\t\t\t\t<ows:Value>ALL</ows:Value>\n");
		capa.append("\t\t\t\t<ows:Value>SOME</ows:Value>\n");
		capa.append("\t\t\t</ows:Parameter>\n");
		capa.append("\t\t\t<ows:Parameter name=\"srsname\">\n");
		capa.append("\t\t\t\t<ows:Value>EPSG:4326</ows:Value>\n");
		capa.append("\t\t\t</ows:Parameter>\n");
		capa.append("\t\t</ows:Operation>\n");	
		capa.append("\t</ows:OperationsMetadata>\n");
		
		// The feature type list is opened here and left open. The nested Operations block, closed
		// just below, gives Lock, Insert, Update and Delete as the default operations for the
		// feature types a caller appends after this fragment.
		capa.append("\t<!--deature type list section-->\n");
		capa.append("\t<wfs:FeatureTypeList>\n");
		capa.append("\t\t<wfs:Operations>\n");
		capa.append("\t\t\t<wfs:Operation>Lock</wfs:Operation>\n");
		capa.append("\t\t\t<wfs:Operation>Insert</wfs:Operation>\n");
		capa.append("\t\t\t<wfs:Operation>Update</wfs:Operation>\n");
		capa.append("\t\t\t<wfs:Operation>Delete</wfs:Operation>\n");
		capa.append("\t\t</wfs:Operations>\n");
		
				
		// The returned text ends inside wfs:FeatureTypeList, so it is not well-formed XML on its
		// own.
		return capa.toString();
	}
	
	
	/**
	 * Returns the trailing fragment, which completes what First_Capability left open.
	 */
	public static String Last_Capability(){
		StringBuffer capa = new StringBuffer();
		
		// This closes the wfs:FeatureTypeList opened by First_Capability; using this fragment
		// without that opening yields malformed XML.
		capa.append("</wfs:FeatureTypeList>\n");
		capa.append("\t<!--support gml object type list -->\n");
		// Six GML object types are listed, the abstract feature type and five geometry property
		// types, each offered as GML 3.1.1 XML or as XHTML.
		capa.append("\t<wfs:SupportsGMLObjectTypeList>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:AbstractFeatureType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:PointPropertyType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:LineStringPropertyType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:MultiPointPropertyType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:MultiLineStringPropertyType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t\t<wfs:GMLObjectType>\n");
		capa.append("\t\t\t<wfs:Name>gml:MultiPolygonPropertyType</wfs:Name>\n");
		capa.append("\t\t\t<wfs:OutputFormats>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xml; subtype=gml/3.1.1</wfs:Format>\n");
		capa.append("\t\t\t\t<wfs:Format>text/xhtml</wfs:Format>\n");
		capa.append("\t\t\t</wfs:OutputFormats>\n");
		capa.append("\t\t</wfs:GMLObjectType>\n");
		capa.append("\t</wfs:SupportsGMLObjectTypeList>\n");
		
		
		// Filter capabilities tell clients which query filters are accepted, in three groups:
		// spatial, scalar and identifier.
		capa.append("\t<!--filter capabilities-->\n");
		capa.append("\t<ogc:Filter_Capabilities>\n");
		capa.append("\t\t<ogc:Spatial_Capabilities>\n");
		// Spatial filters may use four geometry operands: envelope, point, line string and
		// polygon.
		capa.append("\t\t\t<ogc:GeometryOperands>\n");
		capa.append("\t\t\t\t<ogc:GeometryOperand>gml:Envelope</ogc:GeometryOperand>\n");
		capa.append("\t\t\t\t<ogc:GeometryOperand>gml:Point</ogc:GeometryOperand>\n");
		capa.append("\t\t\t\t<ogc:GeometryOperand>gml:LineString</ogc:GeometryOperand>\n");
		capa.append("\t\t\t\t<ogc:GeometryOperand>gml:Polygon</ogc:GeometryOperand>\t\t\t\t\n");
		capa.append("\t\t\t</ogc:GeometryOperands>\n");
		// Ten spatial operators are advertised, from the bounding-box test through the topological
		// relations to the distance test Beyond.
		capa.append("\t\t\t<ogc:SpatialOperators>\n");
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"BBOX\"/>\n");
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Equals\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Disjoint\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Intersects\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Touches\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Crosses\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Within\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Contains\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Overlaps\"/>\n");	
		capa.append("\t\t\t\t<ogc:SpatialOperator name=\"Beyond\"/>\n");	
		capa.append("\t\t\t</ogc:SpatialOperators>\n");
		capa.append("\t\t</ogc:Spatial_Capabilities>\t\t\t\n");
		
		capa.append("\t\t<ogc:Scalar_Capabilities>\n");
		// Nine comparison operators are listed, including Like for pattern matching, Between for
		// ranges and NullCheck for missing values.
		capa.append("\t\t\t<ogc:ComparisonOperators>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>LessThan</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>GreaterThan</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>LessThanEqualTo</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>GreaterThanEqualTo</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>EqualTo</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>NotEqualTo</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>Like</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>Between</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t\t<ogc:ComparisonOperator>NullCheck</ogc:ComparisonOperator>\n");
		capa.append("\t\t\t</ogc:ComparisonOperators>\n");
		capa.append("\t\t</ogc:Scalar_Capabilities>\n");
		
		
		// EID declares that features can be selected by element identifier.
		capa.append("\t\t<ogc:Id_Capabilities>\n");
		capa.append("\t\t\t<ogc:EID/>\n");
		capa.append("\t\t</ogc:Id_Capabilities>\n");
		
		// This closes Filter_Capabilities; the caller closes the root element after this fragment.
		capa.append("\t</ogc:Filter_Capabilities>\n");
	
		return capa.toString();
	}
	
}
