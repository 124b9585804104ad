package com.quarilix.system;

/**
 * A thread that handles requests posted to it, one at a time and in order, with
 * {@link #processRequest(Object)}. Requests may be posted before the thread is started.
 * <p>
 * A runtime exception from a request goes to the runtime exception handler, or without one to the
 * thread's uncaught exception handler, and the thread goes on with the next request. A stop lets
 * the requests posted before it be handled first; an abort drops them.
 */
public abstract class NdAsyncRequestHandlerThread extends Thread implements NdRunnableStoppable
{
    public NdAsyncRequestHandlerThread(ThreadGroup group, String name)
    {
        super(group, name);
    }

    public abstract void processRequest(Object request);

    public void postRequest(Object request) throws InterruptedException
    {
        requests.put(request);
    }

    /**
     * Posts the request only while the thread is started and neither stopped nor asked to stop.
     *
     * @return whether the request was posted
     */
    public synchronized boolean postRequestIfRunning(Object request) throws InterruptedException
    {
        if (!started || isStopOrAbortRequested() || stopped)
            return false;
        postRequest(request);
        return true;
    }

    /**
     * Waits for the next request. Subclasses may poll {@link #getRequestsChannel()} instead, so
     * that {@link #processRequest(Object)} also runs with null after a quiet period.
     */
    protected Object getRequest() throws InterruptedException
    {
        return requests.take();
    }

    protected NdAsynchronousChannel getRequestsChannel()
    {
        return requests;
    }

    public synchronized void start()
    {
        started = true;
        super.start();
    }

    public void run()
    {
        notifyBeginRun();
        try {
            while (!abortRequested) {
                Object request;
                try {
                    request = getRequest();
                }
                catch (InterruptedException e) {
                    continue;
                }
                if (request == END || abortRequested)
                    break;
                try {
                    processRequest(request);
                }
                catch (RuntimeException e) {
                    NdRuntimeExceptionHandler handler = runtimeExceptionHandler;
                    if (handler != null)
                        handler.handleRuntimeException(e, this);
                    else
                        getUncaughtExceptionHandler().uncaughtException(this, e);
                }
            }
        }
        finally {
            stopped = true;
            notifyEndRun();
        }
    }

    public void stopRunning() throws InterruptedException
    {
        stopRunning(true);
    }

    public void stopRunning(boolean wait) throws InterruptedException
    {
        synchronized (this) {
            if (!isStopOrAbortRequested())
                requests.putNoInterruptCheck(END);
            stopRequested = true;
        }
        if (wait)
            waitForEnd();
    }

    public void abortRunning() throws InterruptedException
    {
        abortRunning(false);
    }

    public void abortRunning(boolean wait) throws InterruptedException
    {
        synchronized (this) {
            if (!isStopOrAbortRequested())
                requests.putNoInterruptCheck(END);
            abortRequested = true;
        }
        if (wait)
            waitForEnd();
    }

    private void waitForEnd() throws InterruptedException
    {
        if (Thread.currentThread() != this)
            join();
    }

    public boolean isStopOrAbortRequested()
    {
        return stopRequested || abortRequested;
    }

    /**
     * @return whether the thread has finished handling requests.
     */
    public boolean isStoppedOrAborted()
    {
        return stopped;
    }

    public void setRuntimeExceptionHandler(NdRuntimeExceptionHandler handler)
    {
        runtimeExceptionHandler = handler;
    }

    public void notifyBeginRun()
    {
    }

    public void notifyEndRun()
    {
    }

    /** Posted by a stop or an abort, so that a thread waiting for a request wakes up. */
    private static final Object END = new Object();

    private final NdAsynchronousChannel requests = new NdAsynchronousChannel();
    private volatile NdRuntimeExceptionHandler runtimeExceptionHandler;
    private boolean started;
    private volatile boolean stopRequested;
    private volatile boolean abortRequested;
    private volatile boolean stopped;
}
