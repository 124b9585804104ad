/*
 * Connection-specific NdFACException whose constructors pass a message, a cause or both to the
 * superclass.
 */
package com.quarilix.server.deploy.dmp;

@SuppressWarnings("unused")
public class NdFACConnectionException extends NdFACException {

    public NdFACConnectionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdFACConnectionException(String message) {
        super(message);
    }

    public NdFACConnectionException(Throwable cause) {
        super(cause);
    }
}
