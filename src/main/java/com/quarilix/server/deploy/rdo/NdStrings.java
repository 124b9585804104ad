/*
 * Static access to this package's localized strings: a loader created once per class load answers
 * key lookups plus formatting with one to four arguments or an argument array.
 */
package com.quarilix.server.deploy.rdo;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    private static NdStringsLoader loader = null;
    static Class classCache;

    static {
        // classCache starts null here, so classOf loads this class by name and caches it before
        // the loader is built.
        loader = new NdStringsLoader((classCache != null) ? classCache : (classCache = classOf("com.quarilix.server.deploy.rdo.NdStrings")));
    }

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] argv) {
        return loader.format(key, argv);
    }

    static String format(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String format(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String format(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }

    static Class classOf(String className) {
        // ClassNotFoundException becomes NoClassDefFoundError, so a failure during static
        // initialization surfaces as an error.
        try { return Class.forName(className); } 
        catch (ClassNotFoundException e) { throw new NoClassDefFoundError(e.getMessage()); }
    }
}
