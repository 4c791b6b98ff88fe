// Stands in for org.ksoap2.serialization.SoapObject of the ksoap2-android library (no registry
// serves it): a request (method name and parameters) or an element of a reply with its children.
package org.ksoap2.serialization;

import java.util.ArrayList;

public class SoapObject {

	private String namespace;
	private String name;
	private ArrayList<PropertyInfo> properties = new ArrayList<PropertyInfo>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public void addProperty(PropertyInfo property) {
		properties.add(property);
	}

	public void addProperty(String name, Object value) {
		PropertyInfo property = new PropertyInfo();
		property.setName(name);
		property.setValue(value);
		properties.add(property);
	}

	public int getPropertyCount() {
		return properties.size();
	}

	public PropertyInfo getPropertyInfo(int index) {
		return properties.get(index);
	}

	public Object getProperty(int index) {
		return properties.get(index).getValue();
	}

	/** the first property of that name; an absent name is a RuntimeException */
	public Object getProperty(String name) {
		for (PropertyInfo p : properties) {
			if (p.getName().equals(name)) {
				return p.getValue();
			}
		}
		throw new RuntimeException("illegal property: " + name);
	}

	public boolean hasProperty(String name) {
		for (PropertyInfo p : properties) {
			if (p.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	public String toString() {
		StringBuilder s = new StringBuilder(name).append('{');
		for (PropertyInfo p : properties) {
			s.append(p.getName()).append('=').append(p.getValue()).append("; ");
		}
		return s.append('}').toString();
	}
}
