package com.quarilix.server.deploygen;

import com.quarilix.util.NdWrappedRuntimeException;

/**
 * A runtime wrapper for exceptions thrown during deployment generation.
 */
public class NdDeploymentRuntimeException extends NdWrappedRuntimeException
{

    /**
     * Constructor taking a message.
     * @param message the exception message.
     */
    public NdDeploymentRuntimeException(String message) {
        super(message);
    }
    
    
    /**
     * Constructor taking a message and a throwable.
     * @param message the exception message.
     * @param t the throwable to be wrapped
     */
    public NdDeploymentRuntimeException(String message, Throwable t) {
        // NdDeploymentSession unwraps an NdDeploymentGenerationException passed here back to the
        // checked type, so the wrapped throwable must stay reachable as the source.
        super(message, t);
    }

    /**
     * Constructor taking a throwable.
     * @param t the throwable to be wrapped
     */
    public NdDeploymentRuntimeException(Throwable t) {
        super(t);
    }
}
