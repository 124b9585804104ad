package com.quarilix.server.deploy.com;

import com.quarilix.objects.java.NdJavaTypes;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.ms.com._Guid;

/**
 * This class is a thin wrapper around a <code>Throwable</code>.
 */
public class NdComWrappedThrowable extends NdComJavaObject {
    public static final _Guid clsid =
           new _Guid("{579A35B7-67B0-42fa-A14A-6345ECF70F26}");

    /**
     * connect must have been given a Throwable or every accessor fails on this cast.
     */
    private Throwable getThrowable() {
        return (Throwable)super.getJavaImplementation();
    }

    public String getLocalizedMessage() {
        return getThrowable().getLocalizedMessage();
    }

    public String getMessage() {
        return getThrowable().getMessage();
    }

    /**
     * The result is wrapped through the Throwable registration, so any exception subclass gets
     * this wrapper type; a null from the support class comes back as null.
     */
    public NdComWrappedThrowable getOriginalSourceThrowable() {
        Throwable t = NdWrappedExceptionSupport.getOriginalSourceThrowable(getThrowable());
        return (NdComWrappedThrowable)getComWrapperFactory().wrapAs(t, NdJavaTypes.JAVA_THROWABLE_CLASS);
    }

    /**
     * Steps one link along the source chain; the original-source method above goes to its end.
     */
    public NdComWrappedThrowable getSourceThrowable() {
        Throwable t = NdWrappedExceptionSupport.getNextSourceThrowable(getThrowable());
        return (NdComWrappedThrowable)getComWrapperFactory().wrapAs(t, NdJavaTypes.JAVA_THROWABLE_CLASS);
    }

    /**
     * Return the standard stack trace of this <code>Throwable</code>, as computed by
     * <code>NdWrappedExceptionSupport</code>.
     */
    public String getStackTrace() {
        return NdWrappedExceptionSupport.getStandardStackTrace(getThrowable());
    }

    /**
     * Return the stack trace of this <code>Throwable</code>.
     */
    public String getOriginalStackTrace() {
        return NdWrappedExceptionSupport.getStackTrace(getThrowable());
    }

    /**
     * Return the outer stack trace of this <code>Throwable</code>.
     */
    public String getOuterStackTrace() {
        return NdWrappedExceptionSupport.getOuterStackTrace(getThrowable());
    }

    /**
     * Return the stack trace and all source throwables' stack traces.
     */
    public String getAllStackTraces() {
        return NdWrappedExceptionSupport.getAllStackTraces(getThrowable());
    }

    /**
     * Return the message and all source throwables' messages.
     */
    public String getAllMessages() {
        // Combines the messages of the whole source chain, unlike getMessage, which returns only
        // this throwable's own message.
        return NdWrappedExceptionSupport.getMessage(getThrowable());
    }

    /**
     * Return the complete string of this <code>Throwable</code>
     * and any source throwables, if it was wrapped.
     */
    public String toStringAll() {
        return NdWrappedExceptionSupport.toString(getThrowable());
    }
}
