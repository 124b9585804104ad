/*
 * Base FAC exception over NdWrappedException, with constructors taking nothing, a cause, a
 * message, or both, each delegating to the matching superclass constructor.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.util.NdWrappedException;

/**
 * A typical FAC exception.
 */
@SuppressWarnings("unused")
public class NdFACException extends NdWrappedException {

    public NdFACException() {}

    public NdFACException(Throwable cause) {
        super(cause);
    }

    public NdFACException(String message) {
        super(message);
    }

    public NdFACException(String message, Throwable cause) {
        super(message, cause);
    }
}
