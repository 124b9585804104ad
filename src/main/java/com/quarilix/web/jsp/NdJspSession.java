package com.quarilix.web.jsp;

import javax.servlet.http.HttpSession;

/**
 * The HTTP session of the request handed to a server component.
 */
public class NdJspSession
{
    public NdJspSession(HttpSession session)
    {
        this.session = session;
    }

    public HttpSession getSession()
    {
        return session;
    }

    private final HttpSession session;
}
