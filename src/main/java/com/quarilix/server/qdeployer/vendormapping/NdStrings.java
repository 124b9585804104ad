/*
 * Gives package-private access to message strings looked up by id through one NdStringsLoader
 * bound to this class. It has helpers that format a message with an argument array or with one to
 * four arguments. The loader is built once when the class initializes, and all callers share it.
 */
package com.quarilix.server.qdeployer.vendormapping;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    
    static private NdStringsLoader stringsLoader = new NdStringsLoader(NdStrings.class);
    
    static String getString(String id) {
        return stringsLoader.get(id);
    }
    
    static String formatArgs(String id, Object args[]) {
        return stringsLoader.format(id, args);
    }
    
    static String formatOne(String id, Object arg0) {
        return stringsLoader.format(id, arg0);
    }
    
    static String formatTwo(String id, Object arg0, Object arg1) {
        return stringsLoader.format(id, arg0, arg1);
    }
    
    static String formatThree(String id, Object arg0, Object arg1, Object arg2) {
        return stringsLoader.format(id, arg0, arg1, arg2);
    }
    
    static String formatFour(String id, Object arg0, Object arg1, Object arg2, Object arg3) {
        return stringsLoader.format(id, arg0, arg1, arg2, arg3);
    }
}
