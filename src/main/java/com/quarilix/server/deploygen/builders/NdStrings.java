package com.quarilix.server.deploygen.builders;

import com.quarilix.util.NdStringsLoader;

// Service class for loading/formatting strings
public class NdStrings {

	/**
	 * Every lookup and format call in this class goes through this one shared loader, which is
	 * built from NdStrings.class.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	// Look up the string defined by the given key
	static String lookup(String key) {
		return loader.get(key);
	}
	
	// Look up the string defined by the given key and format it with the given arguments
	static String formatArray(String key, Object[] params) {
		return loader.format(key, params);
	}
	
	// Convenience methods (to avoid having to create an array every time)
	
	static String formatOne(String key, Object p0) {
		return loader.format(key, p0);
	}
	
	static String formatTwo(String key, Object p0, Object p1) {
		return loader.format(key, p0, p1);
	}
	
	static String formatThree(String key, Object p0, Object p1, Object p2) {
		return loader.format(key, p0, p1, p2);
	}
	
	static String formatFour(String key, Object p0, Object p1, Object p2, Object p3) {
		return loader.format(key, p0, p1, p2, p3);
	}
	
}
