/*
 * Passes a message, a source or both to NdWrappedException, whose getMessage joins them as
 * "message: source's message".
 */
package com.quarilix.util;

/**
 * Failure while serializing or deserializing objects.
 */
public class NdSerializationException extends NdWrappedException {

    public NdSerializationException(String message) {
        super(message);
    }

    public NdSerializationException(Throwable source) {
        super(source);
    }

    public NdSerializationException(Throwable source, String message) {
        super(message, source);
    }
}
