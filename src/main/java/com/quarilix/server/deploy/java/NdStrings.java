/*
 * Looks up and formats this package's message strings through one shared NdStringsLoader. Every
 * method forwards its key or pattern and its arguments unchanged, and all of them are
 * package-private statics.
 */
package com.quarilix.server.deploy.java;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    /**
     * Bound to NdStrings.class and created once at class initialization; it is shared by all
     * callers in the package.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String
    getString(String key)
    {
        return loader.get(key);
    }

    static String
    formatString(String pattern, Object arguments[])
    {
        return loader.format(pattern, arguments);
    }

    static String
    formatString(String pattern, Object argument)
    {
        return loader.format(pattern, argument);
    }

    static String
    formatString(String pattern, Object argument1, Object argument2)
    {
        return loader.format(pattern, argument1, argument2);
    }

    static String
    formatString(String pattern, Object argument1, Object argument2, Object argument3)
    {
        return loader.format(pattern, argument1, argument2, argument3);
    }

    static String
    formatString(String pattern, Object argument1, Object argument2, Object argument3, Object argument4)
    {
        return loader.format(pattern, argument1, argument2, argument3, argument4);
    }
}
