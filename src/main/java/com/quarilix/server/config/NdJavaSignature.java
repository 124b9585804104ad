package com.quarilix.server.config;

/**
 * The NdJavaSignature interface includes the Java signatures.
 */    
public interface NdJavaSignature {

	String SIGNATURE_ANY_STRING = "A";
	String SIGNATURE_ARRAY_STRING = "[";
	String SIGNATURE_BYTE_STRING = "B";
	String SIGNATURE_CHAR_STRING = "C";
	/**
	 * In JVM descriptors L begins a class name that the semicolon closes, as in
	 * Ljava/lang/String;.
	 */
	String SIGNATURE_CLASS_STRING = "L";
	String SIGNATURE_ENDCLASS_STRING = ";";
	String SIGNATURE_ENUM_STRING = "E";
	String SIGNATURE_FLOAT_STRING = "F";
	String SIGNATURE_DOUBLE_STRING = "D";
	String SIGNATURE_INT_STRING = "I";
	String SIGNATURE_LONG_STRING = "J";
	String SIGNATURE_SHORT_STRING = "S";
	String SIGNATURE_VOID_STRING = "V";
	String SIGNATURE_BOOLEAN_STRING = "Z";

}
