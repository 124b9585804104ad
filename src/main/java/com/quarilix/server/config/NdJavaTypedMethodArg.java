package com.quarilix.server.config;

/**
 * The NdJavaTypedMethodArg class represents a typed Java method argument.
 */
public class NdJavaTypedMethodArg extends NdJavaTypedValue {

	/**
	 * Constructor for use with DynObj
	 */
	public NdJavaTypedMethodArg() {
	}

	/**
	 * Constructor to immediately set member variables.
	 * @param javaType  The Java type of this typed method argument.
	 * @param javaValue  The Java value of this typed method argument.
	 */
	public NdJavaTypedMethodArg(String javaType, String javaValue) {
		// This adds no state of its own. The type is a signature string such as "I" or
		// "Ljava.lang.String;", and the value is held as text.
		super(javaType, javaValue);
	}
}
