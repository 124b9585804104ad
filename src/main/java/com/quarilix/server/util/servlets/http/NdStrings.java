/*
 * Supplies the package's user-facing text by key: NdHttpServer and NdServletRunner call these
 * package-private helpers for usage and error messages, and each one passes its key and arguments
 * to one shared loader tied to this class.
 */
package com.quarilix.server.util.servlets.http;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    
    /**
     * Created once when the class initializes and used by every helper below.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);
    
    static String getString(String key) { return loader.get(key); }

    static String formatArray(String key, Object[] args) { return loader.format(key, args); }
    
    static String formatOne(String key, Object arg) { return loader.format(key, arg); }
    
    static String formatTwo(String key, Object arg1, Object arg2) { return loader.format(key, arg1, arg2); }
    
    static String formatThree(String key, Object arg1, Object arg2, Object arg3)
    	{ return loader.format(key, arg1, arg2, arg3); }

    static String formatFour(String key, Object arg1, Object arg2, Object arg3, Object arg4)
    	{ return loader.format(key, arg1, arg2, arg3, arg4); }
    
}
