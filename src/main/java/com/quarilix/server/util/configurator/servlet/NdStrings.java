package com.quarilix.server.util.configurator.servlet;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	private static NdStringsLoader loader
			= new NdStringsLoader(NdStrings.stringsClass != null ? NdStrings.stringsClass : (NdStrings.stringsClass = classForName("com.quarilix.server.util.configurator.servlet.NdStrings")));

	static String get(String key) {
		String s = loader.get(key);
		return s;
	}

	static String format(String key, Object msgVal[]) {
		String s = loader.format(key, msgVal);
		return s;
	}

	static String format(String key, Object msgVal) {
		String s = loader.format(key, msgVal);
		return s;
	}

	static String format(String key, Object msgVal, Object msgVal1) {
		String s = loader.format(key, msgVal, msgVal1);
		return s;
	}

	static String format(String key, Object msgVal, Object msgVal1, Object msgVal2) {
		String s = loader.format(key, msgVal, msgVal1, msgVal2);
		return s;
	}

	static String format(String key, Object msgVal, Object msgVal1, Object msgVal2, Object msgVal3) {
		String s = loader.format(key, msgVal, msgVal1, msgVal2, msgVal3);
		return s;
	}

	static Class classForName(String name) {
		try {
			return Class.forName(name);
		}
		catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	static Class stringsClass;
}
