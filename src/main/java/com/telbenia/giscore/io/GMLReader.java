/*
 * Parses GML text into a namespace-aware DOM, rewrites GML3 elements in place as their GML2
 * equivalents, serializes the document again, and hands that text to the JTS GML2 reader with the
 * caller's geometry factory. The rewrite recurses down from the root element.
 */
package com.telbenia.giscore.io;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.vividsolutions.jts.geom.Geometry;
import com.vividsolutions.jts.geom.GeometryFactory;

/**
 * Reads a GML geometry through JTS's GML2 reader; the GML3 forms the code produces (pos,
 * posList, exterior, interior) are first written in their GML2 form.
 */
public class GMLReader {

	public Geometry read(String gml, GeometryFactory geometryFactory) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// With namespace awareness, each element has a namespace URI, so renamed and created
		// elements keep the GML namespace.
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(gml)));
		toGML2(doc, doc.getDocumentElement());
		StringWriter writer = new StringWriter();
		TransformerFactory.newInstance().newTransformer()
				.transform(new DOMSource(doc), new StreamResult(writer));
		return new com.vividsolutions.jts.io.gml2.GMLReader().read(writer.toString(), geometryFactory);
	}

	private void toGML2(Document doc, Element element) {
		String name = element.getTagName();
		int colon = name.indexOf(':');
		// The prefix keeps its colon, so 'gml:pos' splits into 'gml:' and 'pos'. For an unprefixed
		// name indexOf gives -1, so the prefix is empty.
		String prefix = name.substring(0, colon + 1);
		String localName = name.substring(colon + 1);
		if (localName.equals("exterior")) {
			// renameNode may return a different node, so the recursion below continues from the
			// returned element.
			element = (Element) doc.renameNode(element, element.getNamespaceURI(), prefix + "outerBoundaryIs");
		} else if (localName.equals("interior")) {
			element = (Element) doc.renameNode(element, element.getNamespaceURI(), prefix + "innerBoundaryIs");
		} else if (localName.equals("pos") || localName.equals("posList")) {
			String dim = element.getAttribute("srsDimension");
			// Without srsDimension, the values are taken as 2D pairs.
			int nDim = dim.length() > 0 ? Integer.parseInt(dim) : 2;
			String[] values = element.getTextContent().trim().split("\\s+");
			StringBuilder coords = new StringBuilder();
			for (int i = 0; i < values.length; i++) {
				// With nDim 2, the values 0 0 10 0 become '0,0 10,0': commas inside a tuple and a
				// space between tuples.
				coords.append(i == 0 ? "" : (i % nDim == 0 ? " " : ",")).append(values[i]);
			}
			Element coordinates = doc.createElementNS(element.getNamespaceURI(), prefix + "coordinates");
			coordinates.setTextContent(coords.toString());
			element.getParentNode().replaceChild(coordinates, element);
			// The new coordinates element has no element children, so the recursion stops here.
			return;
		}
		NodeList children = element.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node child = children.item(i);
			if (child instanceof Element) {
				toGML2(doc, (Element) child);
			}
		}
	}
}
