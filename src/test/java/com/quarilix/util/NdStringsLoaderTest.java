/*
 * Checks NdStringsLoader against the NdStrings bundle: format fills an entry's placeholders, and a
 * missing key comes back as itself, followed by any arguments in brackets.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class NdStringsLoaderTest {

    private final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    @Test
    void formatsTheBundleEntry() {
        assertEquals("Unknown command now", loader.format("GeneratorUnknownCommand", "now"));
    }

    @Test
    void missingEntryGivesTheKeyAndArguments() {
        assertEquals("NoSuchKey", loader.get("NoSuchKey"));
        // The arguments a and 2 become "[a, 2]", the form of a list's toString.
        assertEquals("NoSuchKey [a, 2]", loader.format("NoSuchKey", "a", 2));
    }
}
