package com.quarilix.server.rules;

import java.util.Date;

/**
 * A resource identified by getId whose changes are reported through hasChanged and
 * getLastModified.
 */
public interface ModifiableResource {

    /**
     * Get the identifier of this resource.
     *
     * @return the identifier of this resource.
     */
    String getId();

    /**
     * Determine if the resource has changed.
     *
     * @return <CODE>true</CODE> if the resource has changed, <CODE>false</CODE> otherwise.
     */
    boolean hasChanged();

    /**
     * Get the date the resource was last modified.
     *
     * @return the last modified time.
     */
    Date getLastModified();
}
