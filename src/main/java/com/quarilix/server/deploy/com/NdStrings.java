/*
 * Fetches message text by key and fills in arguments for this package. Each method delegates to
 * one static NdStringsLoader.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {

    /**
     * Created once when the class loads, from NdStrings.class, and shared by every caller;
     * ComWrapperFactory passes keys such as NoComWrapperRegisteredForClass.
     */
    private static NdStringsLoader loader =
        new NdStringsLoader(NdStrings.class);

    static String get(String key) {
        return loader.get(key);
    }
    static String formatArray(String name, Object[] args) {
        return loader.format(name, args);
    }
    /**
     * formatOne through formatFour each pass a fixed number of arguments, while formatArray takes
     * any count as an array.
     */
    static String formatOne(String name, Object arg1) {
        return loader.format(name, arg1);
    }
    static String formatTwo(String name,
                                    Object arg1,
                                    Object arg2) {
        return loader.format(name, arg1, arg2);
    }
    static String formatThree(String name,
                                    Object arg1,
                                    Object arg2,
                                    Object arg3) {
        return loader.format(name, arg1, arg2, arg3);
    }
    static String formatFour(
                                    String name,
                                    Object arg1,
                                    Object arg2,
                                    Object arg3,
                                    Object arg4) {
        return loader.format(name, arg1, arg2, arg3, arg4);
    }
}
