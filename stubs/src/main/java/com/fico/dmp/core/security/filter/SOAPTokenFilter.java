/* Stand-in for the DMP hosting platform's SOAP token filter (com.fico.dmp.core.security.filter.SOAPTokenFilter): passes each request on. */
package com.fico.dmp.core.security.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class SOAPTokenFilter implements Filter
{
    public void init(FilterConfig config)
    {
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
    {
        chain.doFilter(request, response);
    }

    public void destroy()
    {
    }
}
