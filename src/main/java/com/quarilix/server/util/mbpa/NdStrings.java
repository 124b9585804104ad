/*
 * Looks up and formats text resources by key through one loader bound to this class, shared by all
 * callers in the package. The numbered variants differ only in how many values they pass to the
 * loader's format, and formatArray takes any number as an array.
 */
package com.quarilix.server.util.mbpa;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    /* package */ static String get(String key) {
        return (loader.get(key));
    }

    /* package */ static String formatArray(String key, Object[] params) {
        return (loader.format(key, params));
    }

    /* package */ static String format1Arg(String key, Object param) {
        return (loader.format(key, param));
    }

    /* package */ static String format2Args(String key, Object param1, Object param2) {
        return (loader.format(key, param1, param2));
    }

    /* package */ static String format3Args(String key, Object param1, Object param2, Object param3) {
        return (loader.format(key, param1, param2, param3));
    }

    /* package */ static String format4Args(String key, Object param1, Object param2, Object param3, Object param4) {
        return (loader.format(key, param1, param2, param3, param4));
    }

    /* package */ static String format5Args(String key, Object param1, Object param2, Object param3, Object param4, Object param5) {
        return (loader.format(key, param1, param2, param3, param4, param5));
    }
}
