package com.quarilix.server.management.jmx;

import com.quarilix.util.NdStringsLoader;

/**
 * Management.jmx Strings.
 */
public class NdStrings {

    // Internal StringsLoader
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    // no parms

    /**
     * Get a string with no arguments
     */
    static String getString(String key) {
        // Keys are resolved against the resources loaded for this class. Every method is
        // package-private, so only this package uses these messages.
        return loader.get(key);
    }

    /**
     * Get String with an array of tokens
     */
    static String formatWithArray(String key, Object[] tokens) {
        // The tokens fill %1, %2 and so on, in array order.
        return loader.format(key, tokens);
    }

    /**
     * Get String with one String Token (%1)
     */
    static String formatWith1Arg(String key, Object token0) {
        return loader.format(key, token0);
    }

    /**
     * Get Message with two String Tokens (%1, %2)
     */
    static String formatWith2Args(String key, Object token0, Object token1) {
        return loader.format(key, token0, token1);
    }

    /**
     * Get Message with three String Tokens (%1, %2, %3)
     */
    static String formatWith3Args(String key, Object token0, Object token1, Object token2) {
        return loader.format(key, token0, token1, token2);
    }

    /**
     * Get Message with four String Tokens (%1, %2, %3, %4)
     */
    static String formatWith4Args(String key, Object token0, Object token1, Object token2, Object token3) {
        return loader.format(key, token0, token1, token2, token3);
    }


}
