/*
 * Gives package-private access to localized strings through an NdStringsLoader bound to this
 * class; NdRemoteDebuggingCommonDefaults reads its debug connection name through getString.
 */
package com.quarilix.server.deploygen.definitions.defaults;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) { return loader.get(key); }
    /**
     * Each format helper passes the key and its one to four arguments, or an argument array, to
     * the loader's format.
     */
    static String formatArray(String key, Object[] args) { return loader.format(key, args); }
    static String formatSingle(String key, Object v1) { return loader.format(key, v1); }
    static String formatPair(String key, Object v1, Object v2) { return loader.format(key, v1, v2); }
    static String formatTriple(String key, Object v1, Object v2, Object v3) { return loader.format(key, v1, v2, v3); }
    static String formatQuad(String key, Object v1, Object v2, Object v3, Object v4) { return loader.format(key, v1, v2, v3, v4); }
}
