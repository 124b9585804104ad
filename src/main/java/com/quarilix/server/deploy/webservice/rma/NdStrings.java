/*
 * Gives code in this package localized messages by key, such as the PathNotFound error, through a
 * loader bound to this class; get returns the plain string and each format overload passes an
 * array or up to four arguments to the loader.
 */
package com.quarilix.server.deploy.webservice.rma;

import com.quarilix.util.NdStringsLoader;

/**
 * This class holds a set of localized string values
 */
public class NdStrings {
    /**
     * Runs during class initialization while stringsClass is still null, so loadClass looks up
     * this same class and caches it in stringsClass.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.stringsClass == null ? (NdStrings.stringsClass = loadClass("com.quarilix.server.deploy.webservice.rma.NdStrings")) : NdStrings.stringsClass);
    static Class stringsClass;

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object[] args) {
        return loader.format(key, args);
    }

    static String format(String key, Object input1) {
        return loader.format(key, input1);
    }

    static String format(String key, Object input1, Object input2) {
        return loader.format(key, input1, input2);
    }

    static String format(String key, Object input1, Object input2, Object input3) {
        return loader.format(key, input1, input2, input3);
    }

    static String format(String key, Object input1, Object input2, Object input3, Object input4) {
        return loader.format(key, input1, input2, input3, input4);
    }

    /**
     * A missing class becomes NoClassDefFoundError, an unchecked error, so the static initializer
     * needs no try block.
     */
    static Class loadClass(String name) {
        try {
            return Class.forName(name);
        } catch (ClassNotFoundException ex) {
            throw new NoClassDefFoundError(ex.getMessage());
        }
    }
}
