/*
 * Gives this package's classes localized strings through one NdStringsLoader built for this class.
 * The format overloads pass up to four arguments straight through to the loader.
 */
package com.quarilix.server.util.servlets.http.jetty;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * When this initializer runs, ndStringsClass is still null, so loadClass runs and its result
	 * is cached in that field.
	 */
	private static NdStringsLoader strings = new NdStringsLoader(NdStrings.ndStringsClass == null ? (ndStringsClass = loadClass("com.quarilix.server.util.servlets.http.jetty.NdStrings")) : NdStrings.ndStringsClass); static Class ndStringsClass;
	
	static String get(String key) { 
		return strings.get(key);
	}
	
	static String format(String key, Object[] args) { 
		return strings.format(key, args);
	}
	
	static String format(String key, Object arg)
	{
		return strings.format(key, arg);
	}
	
	static String format(String key, Object arg0, Object arg1)
	{
		return strings.format(key, arg0, arg1);
	}
	
	static String format(String key, Object arg0, Object arg1, Object arg2)
	{
		return strings.format(key, arg0, arg1, arg2);
	}
	
	static String format(String key, Object arg0, Object arg1, Object arg2, Object arg3)
	{
		return strings.format(key, arg0, arg1, arg2, arg3);
	}
	
	/**
	 * Turning ClassNotFoundException into NoClassDefFoundError makes a failed lookup surface as an
	 * Error during static initialization.
	 */
	static Class loadClass(String className) {
		try {
			return Class.forName(className);
		} catch(ClassNotFoundException exc) { throw new NoClassDefFoundError(exc.getMessage()); }
	}
}
