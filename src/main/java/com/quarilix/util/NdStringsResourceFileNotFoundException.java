package com.quarilix.util;

/**
 * Thrown when a strings resource file that should hold product data is missing.
 */
public class NdStringsResourceFileNotFoundException extends Exception {

    public NdStringsResourceFileNotFoundException(String fileName) {
        super(fileName);
    }
}
