package com.quarilix.server.management;

import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedExceptionSupport;

/**
 * Parent checked exception thrown by management.
 */
public class NdManagementException extends NdWrappedException
    {
    /**
     * Create an NdManagementException with no message and no nested exception.
     */
    public NdManagementException()
        {
        }


    /**
     * Create an NdManagementException with the given nested exception (and
     * no message).
     */
    public NdManagementException( Throwable source )
        {
        super( source );
        }


    /**
     * Create an NdManagementException with the specified message and no nested
     * exception.
     */
    public NdManagementException( String description )
        {
        super( description );
        }


    /**
     * Create an NdManagementException with the specified message and the given
     * nested exception (as source).
     */
    public NdManagementException( String description, Throwable source )
        {
        super( description, source );
        }


    /**
     * Consume this exception. An exception is consumed when it has been
     * reported to the environment, such as the client, so no more are required.
     */
    public void consume()
        {
        // Only the next source is examined here. The recursive call then walks down through nested
        // management exceptions, so the flag is set on the innermost one reached; wrappers keep
        // their own flag false.
        Throwable source = NdWrappedExceptionSupport.getNextSourceThrowable( this );

        if (source instanceof NdManagementRuntimeException)
            ((NdManagementRuntimeException)source).consume();
        else if (source instanceof NdManagementException)
            ((NdManagementException)source).consume();
        else
            m_consumed = true;
        }


    /**
     * Return whether this exception has been "consumed", that is, whether it
     * has been reported to the environment, such as the client, so no more
     * are required.
     */
    public boolean isConsumed()
        {
        // Mirrors consume(): the answer comes from the same exception that consume() marks, so the
        // two stay in step for every wrapper of it.
        boolean retVal;
        Throwable source = NdWrappedExceptionSupport.getNextSourceThrowable( this );

        if (source instanceof NdManagementRuntimeException)
            retVal = ((NdManagementRuntimeException)source).isConsumed();
        else if (source instanceof NdManagementException)
            retVal = ((NdManagementException)source).isConsumed();
        else
            retVal = m_consumed;

        return retVal;
        }


    /**
     * "Consumed" variable setting. True if this exception has been
     * "consumed", that is, reported to the environment, such as the client,
     * so no more are required.
     */
    private boolean m_consumed;
    }
