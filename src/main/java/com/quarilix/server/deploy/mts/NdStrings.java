/*
 * Looks up and formats this package's localized messages by key through one shared NdStringsLoader
 * built for this class; the numbered formatMessage variants differ only in how many arguments they
 * pass.
 */
package com.quarilix.server.deploy.mts;

import com.quarilix.util.NdStringsLoader;

public class NdStrings {


    static String getMessage(String key) {
        return loader.get(key);
    }


    static String formatMessageArray(String key, Object[] objectRay) {
        return loader.format(key, objectRay);
    }

    static String formatMessage(String key, Object p0) {
        return loader.format(key, p0);
    }

    static String formatMessage2(String key, Object p0, Object p1) {
        return loader.format(key, p0, p1);
    }

    static String formatMessage3(String key, Object p0, Object p1, Object p2) {
        return loader.format(key, p0, p1, p2);
    }

    static String formatMessage4(String key, Object p0, Object p1, Object p2, Object p3) {
        return loader.format(key, p0, p1, p2, p3);
    }

    /**
     * Created once when the class loads and shared by every call.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);


}
