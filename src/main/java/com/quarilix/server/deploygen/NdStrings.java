/*
 * A package-private facade over a string loader bound to this class. getString looks up a key, and
 * the format methods pass one to four arguments, or an array, to the loader's formatting of that
 * key's text.
 */
package com.quarilix.server.deploygen;

import com.quarilix.util.NdStringsLoader;

class NdStrings {
    /**
     * Created once when the class loads and shared by every static lookup.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatArgs(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object arg) {
        return loader.format(key, arg);
    }

    static String formatTwo(String key, Object arg1, Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
