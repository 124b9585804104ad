/*
 * Exercises the exception multicasters and the request thread they build on. A threaded
 * multicaster delivers each event on its own thread to every listener and routes a listener's
 * exception to defaultNotifyException. On stopRunning it handles what was already posted before
 * ending. The non-threaded variant calls listeners on the caller's thread and falls back to
 * defaultNotifyException when none are registered. A bare NdAsyncRequestHandlerThread hands
 * processing failures to its runtime exception handler and, once aborted, drops requests still
 * queued. The shared lists are copy-on-write because worker threads add to them while the test
 * thread reads them.
 */
package com.quarilix.system;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.jupiter.api.Test;

class NdAsyncExceptionMulticasterTest
{
    private final List<Object> seen = new CopyOnWriteArrayList<>();
    private final List<NdExceptionEvent> defaults = new CopyOnWriteArrayList<>();

    /**
     * Overrides the fallback so that events reaching it are recorded in defaults instead of going
     * to the base class behaviour.
     */
    private class Multicaster extends NdAsyncExceptionMulticaster
    {
        protected void defaultNotifyException(NdExceptionEvent e)
        {
            defaults.add(e);
        }
    }

    @Test
    void deliversOnItsThreadPastAThrowingListenerAndDrainsOnStop() throws Exception
    {
        Multicaster multicaster = new Multicaster();
        RuntimeException failure = new IllegalStateException("listener failed");
        // Registered first, so it throws for each event before the recording listener runs; the
        // second listener must still be called every time.
        multicaster.addNdExceptionListener(e -> { throw failure; });
        // Records the delivering thread, which is expected to be the multicaster itself.
        multicaster.addNdExceptionListener(e -> seen.add(Thread.currentThread()));
        multicaster.start();
        for (int i = 0; i < 3; i++)
            multicaster.onException(new NdExceptionEvent(new RuntimeException("e" + i)));
        // Expected to return only after the three queued events are handled, since the assertions
        // follow without any waiting.
        multicaster.stopRunning();

        assertFalse(multicaster.isAlive());
        assertTrue(multicaster.isStoppedOrAborted());
        assertEquals(List.of(multicaster, multicaster, multicaster), seen);
        // One fallback per event, each caused by the throwing listener, giving 3.
        assertEquals(3, defaults.size());
        assertSame(failure, defaults.get(0).getException());
        assertSame(multicaster, defaults.get(0).getThread());
        // After stopping, a post is refused and returns false instead of being queued.
        assertFalse(multicaster.postRequestIfRunning(new Object()));
    }

    @Test
    void nonThreadedDeliversOnCallerAndFallsBackWithoutListeners()
    {
        NdAsyncNonThreadedExceptionMulticaster multicaster = new NdAsyncNonThreadedExceptionMulticaster()
        {
            protected void defaultNotifyException(NdExceptionEvent e)
            {
                defaults.add(e);
            }
        };
        NdExceptionEvent event = new NdExceptionEvent(new RuntimeException());
        NdExceptionListener listener = e -> seen.add(Thread.currentThread());
        multicaster.addNdExceptionListener(listener);
        multicaster.onException(event);
        multicaster.removeNdExceptionListener(listener);
        // The same event again with no listeners left, so it goes only to defaultNotifyException.
        multicaster.onException(event);

        assertEquals(List.of(Thread.currentThread()), seen);
        assertEquals(List.of(event), defaults);
    }

    @Test
    void requestFailuresGoToHandlerAndAbortDropsPendingRequests() throws Exception
    {
        // Zero permits, so processing "block" waits here until the test releases it, which keeps
        // "dropped" in the queue.
        NdSemaphore release = new NdSemaphore(0);
        NdAsyncRequestHandlerThread thread = new NdAsyncRequestHandlerThread(Thread.currentThread().getThreadGroup(), "t")
        {
            public void processRequest(Object request)
            {
                if (request.equals("fail"))
                    throw new IllegalArgumentException("bad");
                seen.add(request);
                try {
                    release.acquire();
                }
                catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
        };
        // The handler records the exception message, so "bad" from the "fail" request lands in
        // seen ahead of "block".
        thread.setRuntimeExceptionHandler((e, runnable) -> seen.add(e.getMessage()));
        thread.start();
        thread.postRequest("fail");
        thread.postRequest("block");
        thread.postRequest("dropped");
        // Polls until "block" is being processed, so that abortRunning happens while "dropped" is
        // still queued.
        while (!seen.contains("block"))
            Thread.sleep(5);
        thread.abortRunning();
        assertTrue(thread.isStopOrAbortRequested());
        // The release lets "block" finish; the aborted thread then ends without processing
        // "dropped".
        release.release();
        // The join has a timeout so that a hung thread makes the following assertion fail rather
        // than blocking the test run.
        thread.join(5000);

        assertEquals(List.of("bad", "block"), seen);
        assertTrue(thread.isStoppedOrAborted());
    }
}
