/*
 * Turns message keys into text through one shared loader built from this class. The methods are
 * package-private, so only classes in this package can use them, and each one hands its key and
 * arguments straight to the loader.
 */
package com.quarilix.server.deploy.dmp.functions;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
	
	/**
	 * Created once when the class is initialized and shared by every caller.
	 */
	private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
	
	static String getString(String key) {
        return loader.get(key);
	}
	
	/**
	 * Use this when the number of arguments varies; the fixed-arity methods below cover one to
	 * four arguments.
	 */
	static String formatMessageArray(String key, Object[] args) {
        return loader.format(key,args);
    }
	
	static String formatMessage(String key, Object arg) {
        return loader.format(key,arg);
    }
	
	static String formatMessageTwoArgs(String key, Object arg0, Object arg1) {
        return loader.format(key,arg0,arg1);
    }
	
	static String formatMessageThreeArgs(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key,arg0,arg1,arg2);
    }

	static String formatMessageFourArgs(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key,arg0,arg1,arg2,arg3);
    }
}
