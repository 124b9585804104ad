package com.quarilix.server.base;

import java.io.Serializable;

/**
 * Serializable unique identifier.
 */
public interface NdUID extends Serializable {
    /**
     * Override the equals method.
     */
    @Override
    boolean equals(Object o);

    /**
     * Override Object's hashCode method to maintain consistent hashCodes.
     */
    @Override
    int hashCode();

    /**
     * Builds a string that identifies the UID.
     */
    String getIdentifierString();
}
