/*
 * Looks up localized message texts for this package through one NdStringsLoader bound to this
 * class and created once when the class loads. getString returns the text for an id, and the
 * formatWith methods pass one to four values, or an array, to the loader's format for that same
 * id.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.util.NdStringsLoader;

class NdStrings
{
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String id)
    {
        return loader.get(id);
    }

    static String formatWithArray(final String id, final Object[] values)
    {
        return loader.format(id, values);
    }

    static String formatWithOne(final String id, final Object value)
    {
        return loader.format(id, value);
    }

    static String formatWithTwo(final String id, final Object value1, final Object value2)
    {
        return loader.format(id, value1, value2);
    }

    static String formatWithThree(final String id, final Object value1, final Object value2,
                                  final Object value3)
    {
        return loader.format(id, value1, value2, value3);
    }

    static String formatWithFour(final String id, final Object value1, final Object value2,
                                 final Object value3, final Object value4)
    {
        return loader.format(id, value1, value2, value3, value4);
    }
}
