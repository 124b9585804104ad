/* Stand-in for the DMP hosting platform's web context: the request the current thread serves. */
package com.fico.dmp.context.web;

import javax.servlet.http.HttpServletRequest;

public class WebContext
{
    static final ThreadLocal<HttpServletRequest> request = new ThreadLocal<>();

    public static HttpServletRequest currentRequest()
    {
        return request.get();
    }

    /** The URI of the current request, or null outside a request. */
    public String getRequestURI()
    {
        return request.get() != null ? request.get().getRequestURI() : null;
    }
}
