package com.quarilix.system;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands each exception to every registered listener, on the reporting thread. A listener that
 * throws does not keep the others from the event; its runtime exception goes, as a new event, to
 * {@link #defaultNotifyException(NdExceptionEvent)}, which also receives the events that find no
 * listener.
 */
public class NdAsyncNonThreadedExceptionMulticaster implements NdExceptionListener
{
    public void addNdExceptionListener(NdExceptionListener listener)
    {
        listeners.add(listener);
    }

    public void removeNdExceptionListener(NdExceptionListener listener)
    {
        listeners.remove(listener);
    }

    public void onException(NdExceptionEvent e)
    {
        if (listeners.isEmpty())
            defaultNotifyException(e);
        for (Iterator it = listeners.iterator(); it.hasNext(); ) {
            try {
                ((NdExceptionListener) it.next()).onException(e);
            }
            catch (RuntimeException failure) {
                defaultNotifyException(new NdExceptionEvent(Thread.currentThread(), failure));
            }
        }
    }

    /**
     * Prints the event to System.err, as {@link NdDefaultExceptionListener} does.
     */
    protected void defaultNotifyException(NdExceptionEvent e)
    {
        new NdDefaultExceptionListener().onException(e);
    }

    private final CopyOnWriteArrayList listeners = new CopyOnWriteArrayList();
}
