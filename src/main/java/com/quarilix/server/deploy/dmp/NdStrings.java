/*
 * Static, package-private access to localized strings through one NdStringsLoader bound to this
 * class: getString fetches text by key, and the format helpers pass one to four arguments, or an
 * array, with the key to the loader's format. findFunctionInstance uses formatOne for its
 * not-found message.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] arguments) {
        return loader.format(key, arguments);
    }

    static String formatOne(String key, Object value0) {
        return loader.format(key, value0);
    }

    static String formatTwo(String key, Object value0, Object value1) {
        return loader.format(key, value0, value1);
    }

    static String formatThree(String key, Object value0, Object value1, Object value2) {
        return loader.format(key, value0, value1, value2);
    }

    static String formatFour(String key, Object arg0, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg0, arg1, arg2, arg3);
    }
}
