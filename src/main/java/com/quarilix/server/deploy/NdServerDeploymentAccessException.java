/*
 * Declares an exception for failures while accessing or changing a deployment on a server; it
 * keeps no state of its own and hands the server id, plus any message and cause, to
 * NdLocalServerException.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServerId;
import com.quarilix.server.local.NdLocalServerException;

/**
 * The exception is thrown when accessing and manipulating a deployment on a server.
 */
@SuppressWarnings("serial")
public class NdServerDeploymentAccessException extends NdLocalServerException {

    ////////////////////////////////////////////////////////////////////////////
    //
    // Constructors
    //
    ////////////////////////////////////////////////////////////////////////////

    public NdServerDeploymentAccessException(NdServerId id) {
	super(id);
    }

    /**
     * Wraps an underlying failure as the cause, without passing a message of its own.
     */
    public NdServerDeploymentAccessException(NdServerId id, Throwable target) {
	super(id, target);
    }

    public NdServerDeploymentAccessException(NdServerId id, String message) {
	super(id, message);
    }

    /**
     * Passes both a message and the underlying cause; all four constructors take the server id
     * first.
     */
    public NdServerDeploymentAccessException(NdServerId id, String message, Throwable target) {
	super(id, message, target);
    }

}
