/*
 * NdFACException subtype whose constructors take nothing, a message, or a message with cause,
 * forwarding them to the superclass.
 */
package com.quarilix.server.deploy.dmp;

@SuppressWarnings("unused")
public class NdFACVersionException extends NdFACException {

    public NdFACVersionException() {}

    public NdFACVersionException(String message, Throwable cause) {
        super(message, cause);
    }

    public NdFACVersionException(String message) {
        super(message);
    }
}
