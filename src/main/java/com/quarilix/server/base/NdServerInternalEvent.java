package com.quarilix.server.base;

/**
 * <P>An <CODE>NdServerInternalEvent</CODE> is a marker interface for
 * internal server events.
 */

public interface NdServerInternalEvent
{
}
