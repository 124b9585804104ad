/*
 * Holds a servlet response for a server component; getResponse() returns the object given to the
 * constructor.
 */
package com.quarilix.web.jsp;

import javax.servlet.http.HttpServletResponse;

/**
 * The HTTP response a server component writes.
 */
public class NdJspResponse
{
    public NdJspResponse(HttpServletResponse response)
    {
        this.response = response;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    private final HttpServletResponse response;
}
