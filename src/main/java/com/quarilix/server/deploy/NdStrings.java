/*
 * Package-local message lookup in which every method delegates to one shared loader, either
 * fetching the text for an id or formatting it with one to four arguments or an argument array.
 */
package com.quarilix.server.deploy;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	/**
	 * Built once when the class loads, keyed to this class, and shared by every static caller.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	static String getMessage(String id) {
		return loader.get(id);
	}
	
	static String formatMessageWithArgs(String id, Object[] args) {
		return loader.format(id, args);
	}
	
	static String formatMessage(String id, Object arg1) {
		return loader.format(id, arg1);
	}
	
	static String formatMessage2Args(String id, Object arg1, Object arg2) {
		return loader.format(id, arg1, arg2);
	}
	
	static String formatMessage3Args(String id, Object arg1, Object arg2, Object arg3) {
		return loader.format(id, arg1, arg2, arg3);
	}

	static String formatMessage4Args(String id, Object arg1, Object arg2, Object arg3, Object arg4) {
		return loader.format(id, arg1, arg2, arg3, arg4);
	}
}
