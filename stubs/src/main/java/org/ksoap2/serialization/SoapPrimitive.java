// Stands in for org.ksoap2.serialization.SoapPrimitive of the ksoap2-android library (no registry
// serves it): a text-only element of a reply.
package org.ksoap2.serialization;

public class SoapPrimitive {

	private String namespace;
	private String name;
	private String value;

	public SoapPrimitive(String namespace, String name, String value) {
		this.namespace = namespace;
		this.name = name;
		this.value = value;
	}

	public String toString() {
		return value;
	}
}
