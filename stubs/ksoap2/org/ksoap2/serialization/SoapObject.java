// A small stand-in for the ksoap2 library, written for this project: it holds only what the app calls.
package org.ksoap2.serialization;

import java.util.ArrayList;

/**
 * 一个 SOAP 元素：名字、命名空间和按加入顺序排列的子元素(属性)
 */
public class SoapObject {
	private String namespace;
	private String name;
	private ArrayList<String> propertyNames = new ArrayList<String>();
	private ArrayList<Object> propertyValues = new ArrayList<Object>();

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

	/** 加入一个属性，保持加入顺序 */
	public SoapObject addProperty(String name, Object value) {
		propertyNames.add(name);
		propertyValues.add(value);
		return this;
	}

	public int getPropertyCount() {
		return propertyValues.size();
	}

	public String getPropertyName(int index) {
		return propertyNames.get(index);
	}

	public Object getProperty(int index) {
		return propertyValues.get(index);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append("{");
		for (int i = 0; i < propertyNames.size(); i++) {
			sb.append(propertyNames.get(i)).append("=").append(propertyValues.get(i)).append("; ");
		}
		return sb.append("}").toString();
	}
}
