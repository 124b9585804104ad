/*
 * Gives this package its localized message text: each static method hands its key, and any
 * arguments, to one shared NdStringsLoader built for this class, so the formatWith variants differ
 * only in how many arguments they pass on.
 */
package com.quarilix.server.deploy.servlets.http;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Built once, when the class is first used, and shared by every caller.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }

    static String formatWithArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatWithOne(String key,  Object arg1) {
        return loader.format(key, arg1);
    }

    static String formatWithTwo(String key,  Object arg1,  Object arg2) {
        return loader.format(key, arg1, arg2);
    }

    static String formatWithThree(String key, Object arg1, Object arg2, Object arg3) {
        return loader.format(key, arg1, arg2, arg3);
    }

    static String formatWithFour(String key, Object arg1, Object arg2, Object arg3, Object arg4) {
        return loader.format(key, arg1, arg2, arg3, arg4);
    }
}
