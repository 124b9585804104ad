package com.quarilix.util;

/**
 * Sets up the runtime checks before a component's first use.
 */
public class NdUtilInitializer {

    public static void initialize() {
        ProbeException.initialize();
    }
}
