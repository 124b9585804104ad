/*
 * Looks up message text by key for this package through a single loader bound to this class. The
 * fixed-arity helpers forward their arguments to the loader's format method.
 */
package com.quarilix.server.management.rest;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * This is created once when the class loads and is shared by every call.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatWithArg(String key, Object args) {
        return loader.format(key, args);
    }

    static String formatWith2Args(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String formatWith3Args(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String formatWith4Args(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }

}
