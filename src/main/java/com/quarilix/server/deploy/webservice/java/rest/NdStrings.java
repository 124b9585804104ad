/*
 * Gives this package string lookup and message formatting through one shared NdStringsLoader bound
 * to this class, with fixed-arity helpers for one to four arguments and an array form for longer
 * argument lists.
 */
package com.quarilix.server.deploy.webservice.java.rest;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Built once at class load; every static method here delegates to it.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) {
        return loader.get(key);
    }

    static String formatArray(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String formatOne(String key, Object arg1) {
        return loader.format(key, arg1);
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
