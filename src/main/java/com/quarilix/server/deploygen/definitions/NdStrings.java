/*
 * Static facade over one NdStringsLoader, built once for this class in a static initializer. Each
 * method forwards a key, plus zero to four arguments or an argument array, to the loader's get or
 * format and returns its string.
 */
package com.quarilix.server.deploygen.definitions;

import com.quarilix.util.NdStringsLoader;

class NdStrings {

    private static NdStringsLoader loader;

    static {
        loader = new NdStringsLoader(NdStrings.class);
    }

    static String get(String key) {
        return loader.get(key);
    }

    /**
     * Arguments reach the loader unchanged and in the order given, so their positions match the
     * loader's format placeholders.
     */
    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatWithOne(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatWithTwo(String key, Object arg0, Object arg1) {
        return loader.format(key, arg0, arg1);
    }

    static String formatWithThree(String key, Object arg0, Object arg1, Object arg2) {
        return loader.format(key, arg0, arg1, arg2);
    }

    static String formatWithFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }
}
