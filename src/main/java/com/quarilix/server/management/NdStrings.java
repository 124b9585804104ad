/*
 * Looks up strings for this package by tag through one loader made for this class, and formats
 * them with one to four arguments or an array. Each helper is package-private and only delegates
 * to the loader.
 */
package com.quarilix.server.management;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	static String getString(String tag) {
		return loader.get(tag);
	}

	static String formatWithArray(String tag, Object[] args) {
	    return loader.format(tag, args);
	}
	
	static String formatWithArg(String tag, Object arg1) {
		return loader.format(tag, arg1);
	}

	static String formatWithTwoArgs(String tag, Object arg1, Object arg2) {
	    return loader.format(tag, arg1, arg2);
	}

	static String formatWithThreeArgs(String tag, Object arg1, Object arg2, Object arg3) {
	    return loader.format(tag, arg1, arg2, arg3);
	}

	static String formatWithFourArgs(String tag, Object arg1, Object arg2, Object arg3, Object arg4) {
	    return loader.format(tag, arg1, arg2, arg3, arg4);
	}

}
