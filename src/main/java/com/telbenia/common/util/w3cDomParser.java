/*
 * Serializes a single DOM element as XML text by copying it into a new document and writing that
 * document out.
 */
package com.telbenia.common.util;

import java.io.StringWriter;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

public class w3cDomParser {

	/**
	 * The element as XML text that parses on its own: the namespace declarations of its
	 * ancestors are carried onto the copy.
	 */
	public static String convertElementToString(Element element) throws Exception {
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element copy = (Element) doc.importNode(element, true);
		doc.appendChild(copy);
		// Walks up through element ancestors only and stops at the document node. A declaration
		// already on the copy, or one met on a nearer ancestor, wins because existing attributes
		// are never overwritten.
		for (Node n = element.getParentNode(); n instanceof Element; n = n.getParentNode()) {
			NamedNodeMap attrs = n.getAttributes();
			for (int i = 0; i < attrs.getLength(); i++) {
				Attr attr = (Attr) attrs.item(i);
				// Matches both the default namespace declaration, xmlns, and prefixed ones such as
				// xmlns:gml.
				if (attr.getName().startsWith("xmlns") && !copy.hasAttribute(attr.getName())) {
					copy.setAttribute(attr.getName(), attr.getValue());
				}
			}
		}
		StringWriter writer = new StringWriter();
		javax.xml.transform.Transformer transformer = TransformerFactory.newInstance().newTransformer();
		// The output starts directly with the element's tag, with no <?xml ...?> line.
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		transformer.transform(new DOMSource(doc), new StreamResult(writer));
		return writer.toString();
	}
}
