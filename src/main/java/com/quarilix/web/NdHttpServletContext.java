package com.quarilix.web;

/**
 * The servlet context as seen by a server component.
 */
public interface NdHttpServletContext extends NdHttpLoggingContext
{
    /** @return the servlet's init parameter. */
    String getInitParameter(String key);

    /** @return the web application's context parameter. */
    String getContextParameter(String key);
}
