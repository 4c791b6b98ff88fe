// Stands in for org.ksoap2.SoapEnvelope of the ksoap2-android library (no registry serves it):
// a SOAP 1.1 envelope that writes its request body and reads the body of the reply.
package org.ksoap2;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;

public class SoapEnvelope {

	public static final int VER11 = 110;
	public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

	/** the request, a SoapObject */
	public Object bodyOut;
	/** the reply: the SoapObject of the response element, or a SoapFault */
	public Object bodyIn;

	public SoapEnvelope(int version) {
	}

	/** the request as XML; children are unprefixed in the namespace of the method (.NET style) */
	public String write() {
		SoapObject request = (SoapObject) bodyOut;
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
				.append("<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:v=\"")
				.append(ENV).append("\"><v:Body><").append(request.getName())
				.append(" xmlns=\"").append(request.getNamespace()).append("\">");
		for (int i = 0; i < request.getPropertyCount(); i++) {
			PropertyInfo p = request.getPropertyInfo(i);
			if (p.getValue() == null) {
				xml.append('<').append(p.getName()).append(" i:nil=\"true\" />");
			} else {
				xml.append('<').append(p.getName()).append('>').append(escape(p.getValue().toString()))
						.append("</").append(p.getName()).append('>');
			}
		}
		return xml.append("</").append(request.getName()).append("></v:Body></v:Envelope>").toString();
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	/** reads the reply; the parser stands before the Envelope element */
	public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
		parser.nextTag();
		parser.require(XmlPullParser.START_TAG, ENV, "Envelope");
		parser.nextTag();
		if ("Header".equals(parser.getName())) {
			skip(parser);
			parser.nextTag();
		}
		parser.require(XmlPullParser.START_TAG, ENV, "Body");
		parser.nextTag();
		if (ENV.equals(parser.getNamespace()) && "Fault".equals(parser.getName())) {
			SoapObject fault = (SoapObject) read(parser);
			bodyIn = new SoapFault(text(fault, "faultcode"), text(fault, "faultstring"));
		} else {
			bodyIn = read(parser);
		}
	}

	private static String text(SoapObject o, String name) {
		return o.hasProperty(name) ? o.getProperty(name).toString() : null;
	}

	private static void skip(XmlPullParser parser) throws IOException, XmlPullParserException {
		for (int depth = 1; depth > 0;) {
			int event = parser.next();
			if (event == XmlPullParser.START_TAG) {
				depth++;
			} else if (event == XmlPullParser.END_TAG) {
				depth--;
			}
		}
	}

	/**
	 * Reads the element at the parser: text only gives a SoapPrimitive; child elements or no
	 * content at all give a SoapObject ("anyType") with the children as properties.
	 */
	private static Object read(XmlPullParser parser) throws IOException, XmlPullParserException {
		String namespace = parser.getNamespace();
		if ("true".equals(parser.getAttributeValue("http://www.w3.org/2001/XMLSchema-instance", "nil"))) {
			skip(parser);
			return null;
		}
		StringBuilder text = new StringBuilder();
		SoapObject object = new SoapObject(namespace, "anyType");
		int event;
		while ((event = parser.next()) != XmlPullParser.END_TAG) {
			if (event == XmlPullParser.START_TAG) {
				String name = parser.getName();
				object.addProperty(name, read(parser));
			} else if (event == XmlPullParser.TEXT) {
				text.append(parser.getText());
			}
		}
		if (object.getPropertyCount() == 0 && text.length() > 0) {
			return new SoapPrimitive(namespace, "anyType", text.toString());
		}
		return object;
	}
}
