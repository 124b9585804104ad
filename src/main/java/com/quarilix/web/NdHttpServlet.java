package com.quarilix.web;

/**
 * A servlet that hands requests to an {@link NdHttpServerComponent}; it logs as the container's
 * servlets do.
 */
public interface NdHttpServlet extends NdHttpLoggingContext
{
}
