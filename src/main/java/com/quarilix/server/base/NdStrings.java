/*
 * Static facade over a single NdStringsLoader bound to this class: lookup returns the text stored
 * under a key, and each formatX method passes one to four values, or an array, to the loader's
 * format for that key.
 */
package com.quarilix.server.base;

import com.quarilix.util.NdStringsLoader;

public class NdStrings
{
    /**
     * Created once when the class initializes and shared by every method.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String lookup(String rawTemplate)
    {
        return loader.get(rawTemplate);
    }

    static String formatArray(String rawTemplate, Object[] values)
    {
        return loader.format(rawTemplate, values);
    }

    static String formatOne(String rawTemplate, Object value0)
    {
        return loader.format(rawTemplate, value0);
    }

    static String formatTwo(String rawTemplate, Object value0, Object value1)
    {
        return loader.format(rawTemplate, value0, value1);
    }

    static String formatThree(String rawTemplate, Object value0, Object value1, Object value2)
    {
        return loader.format(rawTemplate, value0, value1, value2);
    }

    static String formatFour(String rawTemplate, Object value0, Object value1, Object value2, Object value3)
    {
        return loader.format(rawTemplate, value0, value1, value2, value3);
    }
}
