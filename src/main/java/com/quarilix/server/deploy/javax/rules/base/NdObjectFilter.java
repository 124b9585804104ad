/*
 * Keeps objects that are instances of one class and drops the rest. The Class is transient, so
 * only its name is serialized, and the class is loaded again by name on deserialization.
 */
package com.quarilix.server.deploy.javax.rules.base;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;

import javax.rules.ObjectFilter;

public class NdObjectFilter implements ObjectFilter, Serializable {
	private transient Class filterClass;
	private String className;

	public NdObjectFilter(final Class clazz) {
		filterClass = clazz;
		className = clazz.getName();
	}

	public Object filter(final Object object) {
		// isInstance is false for null, so a null input also yields null.
		if (filterClass.isInstance(object)) {
			return object;
		} else {
			return null;
		}
	}

	private void readObject(final ObjectInputStream stream) throws IOException, ClassNotFoundException {
		stream.defaultReadObject();
		filterClass = Class.forName(className);
	}

	public void reset() {
	}
}
