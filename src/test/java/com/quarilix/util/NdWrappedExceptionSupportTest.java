/*
 * Checks how NdWrappedExceptionSupport walks a chain in which an IOException is wrapped by
 * NdWrappedException, which is wrapped in turn by NdWrappedRuntimeException. Messages are joined
 * along the chain with ": ". Lookups go from the outermost throwable inward to the first one of
 * the requested type. A stop throwable ends the walk.
 */
package com.quarilix.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.io.IOException;
import org.junit.jupiter.api.Test;

class NdWrappedExceptionSupportTest {

    private final IOException original = new IOException("disk full");
    private final NdWrappedException inner = new NdWrappedException(original);
    private final NdWrappedRuntimeException outer = new NdWrappedRuntimeException("Save failed", inner);

    @Test
    void messagesCombineAlongTheChain() {
        // The inner wrapper has no message of its own, so it reports its source's message.
        assertEquals("disk full", inner.getMessage());
        assertEquals("Save failed: disk full", outer.getMessage());
        assertEquals("Request 7: Save failed: disk full", NdWrappedExceptionSupport.getMessage(new Exception("Request 7", outer)));
    }

    @Test
    void walksToTheOriginalAndMatchingSource() {
        assertSame(inner, outer.getSourceThrowable());
        assertSame(inner, outer.getCause());
        assertSame(original, NdWrappedExceptionSupport.getOriginalSourceThrowable(outer));
        // The search tests the given throwable itself first, so outer matches RuntimeException.
        assertSame(outer, NdWrappedExceptionSupport.getMatchingSourceThrowable(outer, RuntimeException.class));
        assertSame(inner, NdWrappedExceptionSupport.getMatchingSourceThrowable(outer, NdWrappedException.class));
        assertSame(original, NdWrappedExceptionSupport.getMatchingSourceThrowable(outer, IOException.class));
        assertNull(NdWrappedExceptionSupport.getMatchingSourceThrowable(outer, IllegalStateException.class));
    }

    @Test
    void stopThrowableEndsTheChain() {
        NdWrappedExceptionSupport support = new NdWrappedExceptionSupport(original);
        support.setStopThrowable(original);
        // With original as the stop throwable, support finds no source, and getMessage falls back
        // to the "own" message it is given.
        assertNull(support.getSourceThrowable());
        assertEquals("own", support.getMessage(null, "own"));
    }

    @Test
    void allStackTracesListEverySource() {
        String traces = NdWrappedExceptionSupport.getAllStackTraces(outer);
        // Splitting on "Caused by: " gives one more part than there are sources, so 2 means two
        // sources: inner and original.
        assertEquals(2, traces.split("Caused by: ").length - 1);
        // The wrapper's stack trace equals the outer trace of the original, so getStackTrace
        // reports the innermost source's trace.
        assertEquals(NdWrappedExceptionSupport.getOuterStackTrace(original), NdWrappedExceptionSupport.getStackTrace(outer));
    }
}
