package com.quarilix.util;

/**
 * Checked exception that wraps a source throwable. The source is also the Java cause, and the
 * message of an exception built without one is the source's message.
 */
public class NdWrappedException extends Exception implements NdWrappedThrowable {

    private final NdWrappedExceptionSupport support;

    public NdWrappedException() {
        this(null, null);
    }

    public NdWrappedException(String message) {
        this(message, null);
    }

    public NdWrappedException(Throwable source) {
        this(null, source);
    }

    public NdWrappedException(String message, Throwable source) {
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
