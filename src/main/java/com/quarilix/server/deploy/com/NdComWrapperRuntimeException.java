package com.quarilix.server.deploy.com;

import com.quarilix.util.NdWrappedRuntimeException;

/************************************************************************
 * Exception that wraps (other) superclass exceptions (such as
 * {@link com.ms.com.ComFailException}) that actually caused the failure.
 *
 */

public class NdComWrapperRuntimeException extends NdWrappedRuntimeException {

    /**
     * Leaves the exception with no source.
     */
    public NdComWrapperRuntimeException() {
	}

	/**
	 * Takes Exception, not Throwable, so an Error cannot be wrapped through these constructors.
	 */
	public NdComWrapperRuntimeException(Exception sourceException) {
		super(sourceException);
	}

	public NdComWrapperRuntimeException(String message) {
		super(message);
	}

	public NdComWrapperRuntimeException(String message, Exception sourceException) {
		super(message, sourceException);
	}
}
