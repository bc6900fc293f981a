/*
 * Parses the billing check XML by walking the pull parser's events and taking the trimmed text of
 * any result or amount element.
 */
package com.zaldenix.classroom.activity.protocol;

import android.util.Xml;

import com.zaldenix.classroom.frame.protocol.BaseHttpResponse;

import java.io.StringReader;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

/**
 * XML answer of the billing check, e.g.
 * &lt;response&gt;&lt;result&gt;1&lt;/result&gt;&lt;amount&gt;0&lt;/amount&gt;&lt;/response&gt;:
 * result and amount are read from their elements wherever they stand.
 */
public class CheckAmountResponse extends BaseHttpResponse {
	public String result;
	public String amount;

	@Override
	public boolean parse(Map<String, List<String>> headers, String body) {
		try {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(new StringReader(body));
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser
					.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("result".equals(parser.getName())) {
					// When an element name repeats, the last one seen wins.
					result = parser.nextText().trim();
				} else if ("amount".equals(parser.getName())) {
					amount = parser.nextText().trim();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		// A parser error returns false; otherwise success needs only a result element, so amount
		// may still be null.
		return result != null;
	}
}
