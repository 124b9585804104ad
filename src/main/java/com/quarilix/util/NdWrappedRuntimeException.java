package com.quarilix.util;

/**
 * Unchecked exception that wraps a source throwable, typically a checked one that a method may
 * not declare. The source is also the Java cause, and the message of an exception built without
 * one is the source's message.
 */
public class NdWrappedRuntimeException extends RuntimeException implements NdWrappedThrowable {

    private final NdWrappedExceptionSupport support;

    public NdWrappedRuntimeException() {
        this(null, null);
    }

    public NdWrappedRuntimeException(String message) {
        this(message, null);
    }

    public NdWrappedRuntimeException(Throwable source) {
        this(null, source);
    }

    public NdWrappedRuntimeException(String message, Throwable source) {
        super(message, source);
        support = new NdWrappedExceptionSupport(source);
    }

    public Throwable getSourceThrowable() {
        return support.getSourceThrowable();
    }

    public String getMessage() {
        return support.getMessage(this, super.getMessage());
    }
}
