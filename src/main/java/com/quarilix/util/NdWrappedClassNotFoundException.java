package com.quarilix.util;

/**
 * ClassNotFoundException that wraps the failure met while resolving the class.
 */
public class NdWrappedClassNotFoundException extends ClassNotFoundException implements NdWrappedThrowable {

    public NdWrappedClassNotFoundException(String message, Throwable source) {
        super(message, source);
    }

    public Throwable getSourceThrowable() {
        return getCause();
    }
}
