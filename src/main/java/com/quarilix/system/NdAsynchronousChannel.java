package com.quarilix.system;

import java.util.Iterator;
import java.util.LinkedList;

/**
 * An unbounded first-in first-out channel between threads. Puts never block. Takes wait for an
 * element; polls wait at most the given milliseconds (none when zero or less) and return null when
 * nothing came; gets are like takes and polls but leave the element in the channel.
 * <p>
 * After {@link #abortForTake(int)} every take, poll and get throws an
 * {@link NdAsynchronousChannelAbortException}, waiting threads included, while puts still work.
 * After {@link #abort()} puts throw as well.
 */
public class NdAsynchronousChannel
{
    /**
     * @throws InterruptedException if the calling thread is interrupted (its flag is cleared).
     */
    public void put(Object element) throws InterruptedException
    {
        if (Thread.interrupted())
            throw new InterruptedException();
        putNoInterruptCheck(element);
    }

    /**
     * Puts without looking at the calling thread's interrupt flag.
     */
    public synchronized void putNoInterruptCheck(Object element)
    {
        if (putAbort != null)
            throw new NdAsynchronousChannelAbortException(putAbort[0], putAbort[1]);
        elements.addLast(element);
        notifyAll();
    }

    public Object take() throws InterruptedException
    {
        return await(-1, true, null, false);
    }

    public Object poll(long timeoutMillis) throws InterruptedException
    {
        return await(Math.max(timeoutMillis, 0), true, null, false);
    }

    public Object get() throws InterruptedException
    {
        return await(-1, false, null, false);
    }

    public Object get(long timeoutMillis) throws InterruptedException
    {
        return await(Math.max(timeoutMillis, 0), false, null, false);
    }

    public synchronized boolean isEmpty()
    {
        return elements.isEmpty();
    }

    /**
     * Removes all elements.
     */
    public synchronized void empty()
    {
        elements.clear();
    }

    /**
     * Makes every later take, poll and get throw, with the given abort type.
     */
    public synchronized void abortForTake(int abortType)
    {
        takeAbort = new int[] {abortType, NdAsynchronousChannelAbortException.ABORTED_FOR_TAKE};
        notifyAll();
    }

    /**
     * Makes every later operation throw.
     */
    public synchronized void abort()
    {
        takeAbort = putAbort = new int[] {0, NdAsynchronousChannelAbortException.ABORTED};
        notifyAll();
    }

    /**
     * Waits for the first element that is (or, with exclude, is not) an instance of one of types;
     * null types accept every element.
     *
     * @param timeoutMillis negative to wait without limit
     */
    protected synchronized Object await(long timeoutMillis, boolean remove, Class[] types, boolean exclude)
        throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            if (takeAbort != null)
                throw new NdAsynchronousChannelAbortException(takeAbort[0], takeAbort[1]);
            for (Iterator it = elements.iterator(); it.hasNext(); ) {
                Object element = it.next();
                if (types == null || isInstance(types, element) != exclude) {
                    if (remove)
                        it.remove();
                    return element;
                }
            }
            long wait = timeoutMillis < 0 ? 0 : deadline - System.currentTimeMillis();
            if (timeoutMillis >= 0 && wait <= 0)
                return null;
            wait(wait);
        }
    }

    private static boolean isInstance(Class[] types, Object element)
    {
        for (int i = 0; i < types.length; i++)
            if (types[i].isInstance(element))
                return true;
        return false;
    }

    private final LinkedList elements = new LinkedList();
    private int[] takeAbort;
    private int[] putAbort;
}
