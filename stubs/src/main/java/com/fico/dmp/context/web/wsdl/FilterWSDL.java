/* Stand-in for the DMP hosting platform's WSDL filter (com.fico.dmp.context.web.wsdl.FilterWSDL): passes each request on. */
package com.fico.dmp.context.web.wsdl;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class FilterWSDL implements Filter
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
