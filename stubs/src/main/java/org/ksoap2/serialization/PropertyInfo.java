// Stands in for org.ksoap2.serialization.PropertyInfo of the ksoap2-android library (no registry
// serves it): one named parameter of a request.
package org.ksoap2.serialization;

public class PropertyInfo {

	private String name;
	private Object value;
	private Object type;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Object getValue() {
		return value;
	}

	public void setValue(Object value) {
		this.value = value;
	}

	/** the type is kept but not written: the stand-in server matches parameters by name */
	public void setType(Object type) {
		this.type = type;
	}

	public String toString() {
		return name + " : " + value;
	}
}
