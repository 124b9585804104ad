/*
 * Looks up messages by key through an NdStringsLoader bound to this class, either as plain strings
 * or formatted with one to four arguments or an argument array.
 */
package com.quarilix.server.deploy.webservice.java;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

	static String get(String key) {
		return loader.get(key);
	}

	static String formatArray(String key, Object[] param) {
		return loader.format(key, param);
	}

	static String format1(String key, Object param) {
		return loader.format(key, param);
	}

	static String format2(String key, Object param, Object param1) {
		return loader.format(key, param, param1);
	}

	static String format3(String key, Object param, Object param1, Object param2) {
		return loader.format(key, param, param1, param2);
	}

	static String format4(String key, Object param, Object param1, Object param2,
			Object param3) {
		return loader.format(key, param, param1, param2, param3);
	}
}
