package com.quarilix.server.deploygen.generation;

import com.quarilix.server.deploygen.NdDeploymentException;

/**
 *  Exception class to wrap deployment generation errors/exceptions.
 *
 */

public class NdDeploymentGenerationException extends NdDeploymentException
{

    /**
     * The error code passes to NdDeploymentException unchanged; this form also carries a message.
     */
    public NdDeploymentGenerationException(String message, int error)
    {
        super(message, error);
    } // end constructor

    /**
     * Same as above, but with no message text.
     */
    public NdDeploymentGenerationException(int error)
    {
        super(error);
    }

} // end class NdDeploymentGenerationException
