/*
 * Supplies the message text used in the rule session exceptions. One static NdStringsLoader, built
 * from this class's own Class object when the class initializes, answers getString and every
 * format variant.
 */
package com.quarilix.server.deploy.javax.rules.base;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    private static NdStringsLoader loader = createLoader();

    private static NdStringsLoader createLoader() {
	// Uses the cached ndStringsClass if set, otherwise resolves it by name and stores it. This
	// runs during static initialization, while that field is still null.
	Class theClass = (ndStringsClass != null) ? ndStringsClass : (ndStringsClass = loadClass("com.quarilix.server.deploy.javax.rules.base.NdStrings"));
	return new NdStringsLoader(theClass);
    }

    static String getString(String key) {
	return loader.get(key);
    }

    static String formatArray(String key, Object[] arguments) {
	return loader.format(key, arguments);
    }

    static String formatOne(String key, Object argument1) {
	return loader.format(key, argument1);
    }

    static String formatTwo(String key, Object argument1, Object argument2) {
	return loader.format(key, argument1, argument2);
    }

    static String formatThree(String key, Object argument1, Object argument2, Object argument3) {
	return loader.format(key, argument1, argument2, argument3);
    }

    static String formatFour(String key, Object argument1, Object argument2, Object argument3, Object argument4) {
	return loader.format(key, argument1, argument2, argument3, argument4);
    }

    private static Class loadClass(String name) {
	try {
	    return Class.forName(name);
	} catch (ClassNotFoundException e) {
	    // A missing class becomes an Error, so NdStrings fails to initialize instead of leaving
	    // loader null.
	    throw new NoClassDefFoundError(e.getMessage());
	}
    }

    static Class ndStringsClass;
}
