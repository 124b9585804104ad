/*
 * Thin package-private facade over an NdStringsLoader bound to this class, giving the environments
 * package keyed text lookup and formatting with zero to four separate arguments or an argument
 * array; every method delegates directly to the one shared loader.
 */
package com.quarilix.server.deploygen.environments;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String lookup(String key) {
		return loader.get(key);
	}

	static String formatArgs(String key, Object[] args) {
		return loader.format(key, args);
	}

	static String formatOne(String key, Object a) {
		return loader.format(key, a);
	}

	static String formatTwo(String key, Object a, Object b) {
		return loader.format(key, a, b);
	}

	static String formatThree(String key, Object a, Object b, Object c) {
		return loader.format(key, a, b, c);
	}

	static String formatFour(String key, Object a, Object b, Object c, Object d) {
		return loader.format(key, a, b, c, d);
	}

}
