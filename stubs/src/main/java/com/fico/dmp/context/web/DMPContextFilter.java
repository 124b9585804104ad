/* Stand-in for the DMP hosting platform's context filter (com.fico.dmp.context.web.DMPContextFilter). */
package com.fico.dmp.context.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

/** Makes the request the DMP context's web context while it passes on down the chain. */
public class DMPContextFilter implements Filter
{
    public void init(FilterConfig config)
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        WebContext.request.set(request instanceof HttpServletRequest ? (HttpServletRequest) request : null);
        try
        {
            chain.doFilter(request, response);
        }
        finally
        {
            WebContext.request.remove();
        }
    }

    public void destroy()
    {
    }
}
