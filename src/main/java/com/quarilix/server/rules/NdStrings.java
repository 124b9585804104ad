/*
 * Supplies this package with localized message text. Every method forwards a key, plus any format
 * arguments, to one NdStringsLoader bound to this class.
 */
package com.quarilix.server.rules;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * The loader is created once when the class loads and is shared by all callers.
     */
    private static NdStringsLoader loader = new NdStringsLoader(com.quarilix.server.rules.NdStrings.class);

    static String getString(String aKey) {
        return loader.get(aKey);
    }

    /**
     * This takes any number of arguments; the serialization header description passes sixteen.
     */
    static String formatArray(String aKey, Object[] aArgs) {
        return loader.format(aKey, aArgs);
    }

    static String formatOne(String aKey, Object aArgOne) {
        return loader.format(aKey, aArgOne);
    }

    static String formatTwo(String aKey, Object aArgOne, Object aArgTwo) {
        return loader.format(aKey, aArgOne, aArgTwo);
    }

    static String formatThree(String aKey, Object aArgOne, Object aArgTwo, Object aArgThree) {
        return loader.format(aKey, aArgOne, aArgTwo, aArgThree);
    }

    static String formatFour(String aKey, Object aArgOne, Object aArgTwo, Object aArgThree, Object aArgFour) {
        return loader.format(aKey, aArgOne, aArgTwo, aArgThree, aArgFour);
    }
}
