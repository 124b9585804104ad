/*
 * Static front end that passes every text lookup and message format request by key to one
 * NdStringsLoader built for this class, so the page templates can fetch display strings.
 */
package com.quarilix.server.util.configurator.servlet;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * Runs during class initialization; stringsClass has no initializer of its own, so the class
	 * object stored here is kept, not reset, when its later declaration is reached.
	 */
	private static NdStringsLoader loader
			= new NdStringsLoader(NdStrings.stringsClass != null ? NdStrings.stringsClass : (NdStrings.stringsClass = classForName("com.quarilix.server.util.configurator.servlet.NdStrings")));

	static String get(String key) {
		return loader.get(key);
	}

	static String format(String key, Object msgVal[]) {
		return loader.format(key, msgVal);
	}

	static String format(String key, Object msgVal) {
		return loader.format(key, msgVal);
	}

	static String format(String key, Object msgVal, Object msgVal1) {
		return loader.format(key, msgVal, msgVal1);
	}

	static String format(String key, Object msgVal, Object msgVal1, Object msgVal2) {
		return loader.format(key, msgVal, msgVal1, msgVal2);
	}

	static String format(String key, Object msgVal, Object msgVal1, Object msgVal2, Object msgVal3) {
		return loader.format(key, msgVal, msgVal1, msgVal2, msgVal3);
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			// Rethrown as an unchecked Error so this can run inside a static field initializer.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class stringsClass;
}
