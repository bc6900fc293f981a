package com.zaldenix.classroom.frame.protocol;

import android.util.Xml;

import java.io.IOException;
import java.io.StringWriter;

import org.xmlpull.v1.XmlSerializer;

/**
 * A request whose body is the XML fillBody writes; when it writes nothing it is sent as a GET.
 */
public abstract class BaseXMLRequest extends BaseHttpRequest {

	protected abstract void fillBody(XmlSerializer xmlSerializer) throws IOException;

	@Override
	public String getBody() throws IOException {
		StringWriter writer = new StringWriter();
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(writer);
		// fillBody has to call startDocument itself when it wants an XML declaration; this method
		// does not.
		fillBody(serializer);
		// endDocument closes tags still open and flushes to the writer. If fillBody wrote nothing,
		// the string stays empty and the request goes out as a GET.
		serializer.endDocument();
		return writer.toString();
	}

	@Override
	public String getContentType() {
		return "text/xml; charset=UTF-8";
	}
}
