/*
 * Parses an XML file once into a DOM when constructed and answers each key by evaluating it as an
 * XPath expression against that document. getString and getStringArray both go through
 * getNodeList, so an expression that fails to evaluate reads the same as a key with no match.
 */
package com.telbenia.common.cfg.core;

import java.io.File;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

/**
 * An XML file read once and queried with XPath 1.0 keys. The DOM and XPath are not thread-safe,
 * so the getters are synchronized. No Logger here: this runs before log4j is configured.
 */
public class XMLConfig extends Config {

	private Document document;

	public XMLConfig(String sSourceName) throws ConfigException {
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			File file = new File(sSourceName);
			// An existing path is passed to the parser as a file URI; any other name is passed as
			// given.
			document = factory.newDocumentBuilder().parse(
					file.exists() ? file.toURI().toString() : sSourceName);
		} catch (Exception e) {
			// A missing file and malformed XML both become a ConfigException whose message ends
			// with '-' and the source name.
			throw new ConfigException(e.getMessage() + '-' + sSourceName, e);
		}
	}

	public synchronized String getString(String sKey) {
		NodeList nodes = getNodeList(sKey);
		if (nodes == null || nodes.getLength() == 0) {
			return null;
		}
		// Only the first match counts, trimmed of surrounding whitespace.
		return nodes.item(0).getTextContent().trim();
	}

	public synchronized String[] getStringArray(String sKey) {
		NodeList nodes = getNodeList(sKey);
		int count = (nodes == null) ? 0 : nodes.getLength();
		String[] sValues = new String[count];
		for (int i = 0; i < count; i++) {
			sValues[i] = nodes.item(i).getTextContent().trim();
		}
		return sValues;
	}

	public synchronized NodeList getNodeList(String sKey) {
		try {
			return (NodeList) XPathFactory.newInstance().newXPath()
					.evaluate(sKey, document, XPathConstants.NODESET);
		} catch (XPathExpressionException e) {
			return null;
		}
	}
}
