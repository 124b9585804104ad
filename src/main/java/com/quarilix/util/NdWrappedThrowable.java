package com.quarilix.util;

/**
 * A throwable that wraps another one, its source. Chains of such throwables are walked by
 * {@link NdWrappedExceptionSupport}.
 */
public interface NdWrappedThrowable {

    /** Returns the wrapped source throwable, or null if there is none. */
    Throwable getSourceThrowable();
}
