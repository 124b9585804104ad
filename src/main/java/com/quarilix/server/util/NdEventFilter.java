/*
 * Declares a one-method predicate that reports whether a given EventObject counts as enabled.
 */
package com.quarilix.server.util;

import java.util.EventObject;

public interface NdEventFilter {
    public boolean isEventEnabled(EventObject obj);
}
