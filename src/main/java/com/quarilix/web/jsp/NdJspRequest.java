package com.quarilix.web.jsp;

import javax.servlet.http.HttpServletRequest;

/**
 * The HTTP request handed to a server component.
 */
public class NdJspRequest
{
    public NdJspRequest(HttpServletRequest request)
    {
        this.request = request;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    private final HttpServletRequest request;
}
