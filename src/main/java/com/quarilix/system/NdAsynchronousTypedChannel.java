package com.quarilix.system;

/**
 * An {@link NdAsynchronousChannel} whose readers can pick elements by type. With exclude false a
 * read takes the first element that is an instance of one of the types, with exclude true the
 * first that is an instance of none of them; other elements stay in the channel, in order.
 */
public class NdAsynchronousTypedChannel extends NdAsynchronousChannel
{
    public Object take(Class[] types, boolean exclude) throws InterruptedException
    {
        return await(-1, true, types, exclude);
    }

    public Object poll(long timeoutMillis, Class[] types, boolean exclude) throws InterruptedException
    {
        return await(Math.max(timeoutMillis, 0), true, types, exclude);
    }
}
