package com.quarilix.util;

/**
 * Thrown when a value is set or read where it is unavailable.
 */
public class NdUnavailableValueException extends NdValueException {

    public NdUnavailableValueException() {
        super(UNAVAILABLE.getName());
    }
}
