// Stands in for org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2-android library
// (no registry serves it): holds the request object and hands out the result of the reply.
package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {

	/** .NET style; the stand-in always writes unprefixed parameters */
	public boolean dotNet;

	public SoapSerializationEnvelope(int version) {
		super(version);
	}

	public void setOutputSoapObject(Object request) {
		bodyOut = request;
	}

	/** the first child of the response element (the {method}Result), or the fault thrown */
	public Object getResponse() throws SoapFault {
		if (bodyIn instanceof SoapFault) {
			throw (SoapFault) bodyIn;
		}
		SoapObject response = (SoapObject) bodyIn;
		return response == null || response.getPropertyCount() == 0 ? null : response.getProperty(0);
	}
}
