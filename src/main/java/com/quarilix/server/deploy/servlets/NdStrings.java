/*
 * Gives the servlets package static helpers that look up named message strings and format them
 * with one to four arguments through a single shared loader.
 */
package com.quarilix.server.deploy.servlets;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

	/**
	 * Built once, when the class initializes, and keyed on this class.
	 */
	private static NdStringsLoader loader =
		new NdStringsLoader(NdStrings.class);

	static String lookup(String name) {
		return loader.get(name);
	}

	/**
	 * Takes an array for cases that need more arguments than the fixed-arity helpers accept.
	 */
	static String formatArgs(String name, Object[] args) {
		return loader.format(name, args);
	}

	static String formatOne(
			String name, Object arg1) {
		return loader.format(name, arg1);
	}

	static String formatTwo(
			String name, Object arg1, Object arg2) {
		return loader.format(name, arg1, arg2);
	}

	static String formatThree(
			String name, Object arg1, Object arg2, Object arg3) {
		return loader.format(name, arg1, arg2, arg3);
	}

	static String formatFour(
			String name, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(name, arg1, arg2, arg3, arg4);
	}

}
