package com.quarilix.system;

/**
 * Queues each reported exception and hands it to the registered listeners on its own daemon
 * thread, so reporting never waits for the listeners. The listeners are served as by
 * {@link NdAsyncNonThreadedExceptionMulticaster}, but on this thread. Events reported before
 * {@link #stopRunning()} are all delivered before the thread ends.
 */
public class NdAsyncExceptionMulticaster extends NdAsyncRequestHandlerThread implements NdExceptionListener
{
    public NdAsyncExceptionMulticaster()
    {
        super(Thread.currentThread().getThreadGroup(), "NdAsyncExceptionMulticaster-" + nextNumber());
        setDaemon(true);
    }

    private static synchronized int nextNumber()
    {
        return threadCounter++;
    }

    public void addNdExceptionListener(NdExceptionListener listener)
    {
        listeners.addNdExceptionListener(listener);
    }

    public void removeNdExceptionListener(NdExceptionListener listener)
    {
        listeners.removeNdExceptionListener(listener);
    }

    /**
     * Queues the event; an interrupted reporting thread keeps its interrupt flag.
     */
    public void onException(NdExceptionEvent e)
    {
        getRequestsChannel().putNoInterruptCheck(e);
    }

    public void processRequest(Object request)
    {
        listeners.onException((NdExceptionEvent) request);
    }

    protected void defaultNotifyException(NdExceptionEvent e)
    {
        new NdDefaultExceptionListener().onException(e);
    }

    private static int threadCounter;

    private final NdAsyncNonThreadedExceptionMulticaster listeners = new NdAsyncNonThreadedExceptionMulticaster()
    {
        protected void defaultNotifyException(NdExceptionEvent e)
        {
            NdAsyncExceptionMulticaster.this.defaultNotifyException(e);
        }
    };
}
