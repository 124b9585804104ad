package com.quarilix.util;

/**
 * Punctuation whose form depends on the language, taken from this package's message bundle.
 */
public class NdLocalizedConstants {

    /** The separator put between a label and its value, e.g. ": ". */
    public static String getColon() {
        return NdStrings.get("Colon");
    }
}
