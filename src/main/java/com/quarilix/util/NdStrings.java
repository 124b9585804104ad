/*
 * Package-wide static access to this package's message bundle, loaded once with the class; a
 * missing key comes back as itself.
 */
package com.quarilix.util;

/**
 * The message bundle of this package.
 */
final class NdStrings {

    private static final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    private NdStrings() {
    }

    static String get(String key) {
        return loader.get(key);
    }

    static String format(String key, Object... args) {
        return loader.format(key, args);
    }
}
