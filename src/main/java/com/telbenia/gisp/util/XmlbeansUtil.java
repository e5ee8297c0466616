/*
 * Extracts text from an SE ParameterValueType; only a PropertyName first expression yields text,
 * and every other expression type gives an empty string.
 */
package com.telbenia.gisp.util;

import net.opengis.ogc.ExpressionType;
import net.opengis.ogc.LiteralType;
import net.opengis.ogc.PropertyNameType;
import net.opengis.se.ParameterValueType;

public class XmlbeansUtil {
    public static String getParameterValue(ParameterValueType para) {
        String sText = "";

        ExpressionType expr = para.getExpressionArray(0);

        if (expr instanceof PropertyNameType) {
            PropertyNameType propName = (PropertyNameType) expr;
            // Returns the node value of the first DOM child, the property name's text.
            sText = propName.getDomNode().getFirstChild().getNodeValue();
        } else if (expr instanceof LiteralType) {
            // literal values are not read; an empty string is returned
        }

        return sText;
    }
}
