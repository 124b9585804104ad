package com.quarilix.server.rules;

import java.util.Date;

/**
 * Implemented by objects that report an identifier, whether they changed, and when they last
 * changed.
 */
public interface ChangeTrackable {

    String getId();
    
    /**
     * Tells if the object has changed.
     * 
     * @return true if the object has changed
     */
    boolean hasChanged();

    /**
     * Returns the date the object was last updated or modified.
     * 
     * @return the last modification date
     */
    Date getLastModified();
}
