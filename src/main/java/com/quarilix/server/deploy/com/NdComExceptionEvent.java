/*
 * Narrows the event wrapper to an NdExceptionEvent implementation. It gives COM callers the
 * event's exception, re-wrapped as an NdComWrappedThrowable, and its stack trace string unchanged.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.system.NdExceptionEvent;
import com.ms.com._Guid;

public class NdComExceptionEvent extends NdComEventObject
{
    public static final _Guid clsid = new _Guid("{43A7F3C9-1351-4d6e-84CA-F06FEC2B3F27}");


    public NdComExceptionEvent()
    {
    }


    private NdExceptionEvent getJavaExceptionEvent()
    {
        // Throws ClassCastException if the underlying implementation is a plain EventObject rather
        // than an NdExceptionEvent.
        return (NdExceptionEvent) super.getJavaImplementation();
    }


    public NdComWrappedThrowable getException()
    {
        // Unlike getSource, the exception is wrapped against NdJavaTypes.JAVA_THROWABLE_CLASS
        // before the cast to NdComWrappedThrowable.
        return (NdComWrappedThrowable) getComWrapperFactory()
            .wrapAs(getJavaExceptionEvent().getException(), NdJavaTypes.JAVA_THROWABLE_CLASS);
    }


    public String getStackTrace()
    {
        // Returned directly, without going through the wrapper factory.
        return getJavaExceptionEvent().getStackTrace();
    }
}
