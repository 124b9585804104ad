/*
 * Carries a source throwable inside an IOException, so failures from other APIs can leave methods
 * that declare only IOException; source and message lookup go to NdWrappedExceptionSupport.
 */
package com.quarilix.util;

import java.io.IOException;

/**
 * IOException that wraps a source throwable, for failures met while reading or writing.
 */
public class NdWrappedIOException extends IOException implements NdWrappedThrowable {

    private final NdWrappedExceptionSupport support;

    public NdWrappedIOException(Throwable source) {
        this(null, source);
    }

    public NdWrappedIOException(String message, Throwable source) {
        // The source also becomes the standard Java cause, so getCause() and printed stack traces
        // show it.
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
