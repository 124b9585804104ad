/*
 * Supplies the logging monitors with message text: each method hands its key or pattern to one
 * shared NdStringsLoader built for this class.
 */
package com.quarilix.server.logging;

import com.quarilix.util.NdStringsLoader;

/**
 * Message provider for server logging messages.
 */
public class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String key) { return loader.get(key); }

    /**
     * The monitors call this with a null array to get a plain label such as "Service"; what null
     * means is up to the loader.
     */
    static String formatArgs(String pattern, Object[] args) { return loader.format(pattern, args); }
    static String formatArg(String pattern, Object arg) { return loader.format(pattern, arg); }
    static String formatTwoArgs(String pattern, Object arg1, Object arg2) { return loader.format(pattern, arg1, arg2); }
    static String formatThreeArgs(String pattern, Object arg1, Object arg2, Object arg3) { return loader.format(pattern, arg1, arg2, arg3); }
    static String formatFourArgs(String pattern, Object arg1, Object arg2, Object arg3, Object arg4) { return loader.format(pattern, arg1, arg2, arg3, arg4); }
}
