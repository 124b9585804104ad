package com.quarilix.system;

import java.util.LinkedList;

/**
 * A channel whose put returns only once the element has been taken. A reader can look at the next
 * element with poll, work on it, and then take it to release the writer.
 */
public class NdSynchronousChannel
{
    /**
     * Waits until the element has been taken. If interrupted first, the element is withdrawn.
     */
    public synchronized void put(Object element) throws InterruptedException
    {
        elements.addLast(element);
        notifyAll();
        try {
            while (elements.contains(element))
                wait();
        }
        catch (InterruptedException e) {
            elements.remove(element);
            throw e;
        }
    }

    /**
     * @return the next element, left in the channel, or null if none came within timeoutMillis.
     */
    public synchronized Object poll(long timeoutMillis) throws InterruptedException
    {
        long deadline = System.currentTimeMillis() + timeoutMillis;
        for (long wait = timeoutMillis; elements.isEmpty(); wait = deadline - System.currentTimeMillis()) {
            if (wait <= 0)
                return null;
            wait(wait);
        }
        return elements.getFirst();
    }

    public synchronized Object take() throws InterruptedException
    {
        while (elements.isEmpty())
            wait();
        Object element = elements.removeFirst();
        notifyAll();
        return element;
    }

    private final LinkedList elements = new LinkedList();
}
