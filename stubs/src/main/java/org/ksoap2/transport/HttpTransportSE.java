// Stands in for org.ksoap2.transport.HttpTransportSE of the ksoap2-android library (no registry
// serves it): POSTs a SOAP 1.1 envelope with HttpURLConnection and parses the reply into it.
package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpTransportSE {

	private String url;

	public HttpTransportSE(String url) {
		this.url = url;
	}

	public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
		byte[] request = envelope.write().getBytes("UTF-8");
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.setRequestMethod("POST");
		connection.setRequestProperty("SOAPAction", soapAction);
		connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
		connection.setFixedLengthStreamingMode(request.length);
		OutputStream out = connection.getOutputStream();
		out.write(request);
		out.close();
		int status = connection.getResponseCode();
		// a fault comes with status 500 and its envelope in the error stream
		InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
		if (in == null || (status >= 400 && !String.valueOf(connection.getContentType()).contains("xml"))) {
			throw new IOException("HTTP request failed, HTTP status: " + status);
		}
		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			factory.setNamespaceAware(true);
			XmlPullParser parser = factory.newPullParser();
			parser.setInput(in, null);
			envelope.parse(parser);
		} finally {
			in.close();
		}
	}
}
