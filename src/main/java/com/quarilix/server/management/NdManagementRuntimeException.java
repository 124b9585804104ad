package com.quarilix.server.management;

import com.quarilix.util.NdNonJavaException;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;

/**
 * Parent unchecked runtime exception thrown by management.
 */
public class NdManagementRuntimeException extends NdWrappedRuntimeException
    {
    /**
     * Create an NdManagementRuntimeException with no message and no nested exception.
     */
    public NdManagementRuntimeException()
        {
        }


    /**
     * Create an NdManagementRuntimeException with the given nested exception (and
     * no message).
     */
    public NdManagementRuntimeException( Throwable source )
        {
        super( source );
        }


    /**
     * Create an NdManagementRuntimeException with the specified message and no nested
     * exception.
     */
    public NdManagementRuntimeException( String description )
        {
        super( description );
        }


    /**
     * Construct an NdManagementRuntimeException with the given arguments.
     */
    public NdManagementRuntimeException( String description, Throwable source )
        {
        super( description, source );
        }


    /**
     * Construct an NdManagementRuntimeException with <CODE>source</CODE> as the source
     * exception.
     */
    public NdManagementRuntimeException( NdNonJavaException source )
        {
        // Non-Java sources are passed to the matching superclass constructor, with no message.
        super( source );
        }


    /**
     * Construct an NdManagementRuntimeException with the given message and <CODE>source</CODE>
     * as the source exception.
     */
    public NdManagementRuntimeException( String description, NdNonJavaException source )
        {
        super( description, source );
        }


    /**
     * Consume this runtime exception. An exception is consumed when it has been
     * reported to the environment, such as the client, so no more are required.
     */
    public void consume()
        {
        // Checked and runtime management sources are followed alike. A chain mixing both kinds is
        // therefore consumed at its innermost management exception, and the wrappers' own flags
        // are left unchanged.
        Throwable source = NdWrappedExceptionSupport.getNextSourceThrowable( this );

        if (source instanceof NdManagementRuntimeException)
            ((NdManagementRuntimeException)source).consume();
        else if (source instanceof NdManagementException)
            ((NdManagementException)source).consume();
        else
            m_consumed = true;
        }


    /**
     * Return whether this runtime exception has been "consumed", that is,
     * whether it has been reported to the environment, such as the client,
     * so no more are required.
     */
    public boolean isConsumed()
        {
        // Reads the flag from the same exception that consume() sets. This exception's own flag is
        // used only when the next source is not a management exception or there is none.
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
