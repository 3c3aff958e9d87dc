/*
 * Reads element text and named attributes from an XmlPullParser.
 */
package com.mivorio.dev331365.app427688;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class XmlUtils {

	public static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
		String result = parser.nextText();
		// Advances with nextTag only when nextText did not leave the parser on an END_TAG, so
		// callers resume after the element.
		if (parser.getEventType() != XmlPullParser.END_TAG) {
			parser.nextTag();
		}
		return result;
	}

	public static String readAttribute(XmlPullParser parser, String attributeName) {
		String attributeValue = "";

		// A null or empty name gives the empty string, as does a name that matches no attribute.
		if ((attributeName == null) || "".equals(attributeName)) {
			return attributeValue;
		}

		int size = parser.getAttributeCount();

		for (int i = 0; i < size; i++) {
			// Matching ignores case and the first match wins, e.g. Name matches name.
			if (attributeName.equalsIgnoreCase(parser.getAttributeName(i)) == false) {
				continue;
			} else {
				attributeValue = parser.getAttributeValue(i);
				break;
			}
		}

		return attributeValue;
	}

}
