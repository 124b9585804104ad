/*
 * Gives this package its message text: each static helper forwards a message id, plus one to four
 * arguments or an argument array, to a single loader built for this class, and returns the string
 * the loader produces. The helpers are package-private, so only classes in this package can call
 * them.
 */
package com.quarilix.server.management.jmx.platform;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {
    /**
     * Created once when the class is loaded and shared by every helper below.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String getString(String id) {
        return loader.get(id);
    }

    static String formatArray(String id, Object[] parm1) {
        return loader.format(id, parm1);
    }

    static String formatOne(String id, Object parm1) {
        return loader.format(id, parm1);
    }

    static String formatTwo(String id, Object parm1, Object parm2) {
        return loader.format(id, parm1, parm2);
    }

    static String formatThree(String id, Object parm1, Object parm2, Object parm3) {
        return loader.format(id, parm1, parm2, parm3);
    }

    static String formatFour(String id, Object parm1, Object parm2, Object parm3, Object parm4) {
        return loader.format(id, parm1, parm2, parm3, parm4);
    }
}
