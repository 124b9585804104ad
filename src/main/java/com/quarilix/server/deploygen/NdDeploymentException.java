/*
 * Defines a deployment error that carries an integer reason code, and a static check that searches
 * a chain of wrapped or reflective exceptions for a given code.
 */
package com.quarilix.server.deploygen;

import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedThrowable;

import java.lang.reflect.InvocationTargetException;

public class NdDeploymentException extends NdWrappedException
{
    /**
     * Indicates that a relative path for a deployment environment cannot be generated.
     */
    public static final int REASON_CANT_GENERATE_RELATIVE_PATH = 0;    

    /**
     * Indicates that an operation is unsupported for an object.
     */
    public static final int REASON_NOT_SUPPORTED = 2;
    
    public static final int REASON_ENVIRONMENT_NOT_SUPPORTED = 3;

    public static final int REASON_ERROR_CREATING_ENDPOINT_DESCRIPTOR = 4;
    
    private int reason;

    /**
     * Leaves the message null, so the reason code alone identifies the error.
     */
    public NdDeploymentException (int reason)
    {
        this (null, reason);
    }

    public NdDeploymentException (String message, int reason)
    {
        super (message);
        this.reason = reason;
    }
    
    public int getReason()
    {
        return reason;
    }
    
    /**
     * Recurses down the chain: a matching NdDeploymentException returns true; otherwise it follows
     * an NdWrappedThrowable's source or an InvocationTargetException's target, stopping at null or
     * a self-reference. E.g. an InvocationTargetException whose target is
     * NdDeploymentException(REASON_NOT_SUPPORTED) returns true for reason 2.
     */
    public static boolean wrapsReason (Throwable t, int reason)
    {
        if (t == null){
            return false;
        }
        
        if (t instanceof NdDeploymentException){
            if (((NdDeploymentException) t).getReason() == reason){
                return true;
            }
        }
        
        if (t instanceof NdWrappedThrowable) {
            Throwable sourceThrowable = ((NdWrappedThrowable) t).getSourceThrowable();
            // Stops an exception that reports itself as its own source from recursing forever.
            if (sourceThrowable != t){
                return wrapsReason(sourceThrowable, reason); 
            }
        } else if (t instanceof InvocationTargetException) {
            Throwable targetException = ((InvocationTargetException) t).getTargetException();
            if (targetException != t) {
                return wrapsReason (targetException, reason); 
            }
        }
        
        return false;
    }
    
}
