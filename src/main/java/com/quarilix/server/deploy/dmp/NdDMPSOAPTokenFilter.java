/*
 * Servlet filter that delegates to the platform SOAPTokenFilter only when running inside a DMP
 * component, and otherwise passes each request straight down the chain.
 */
package com.quarilix.server.deploy.dmp;

import com.fico.dmp.core.security.filter.SOAPTokenFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NdDMPSOAPTokenFilter implements Filter
{
    private SOAPTokenFilter soapTokenFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        // Outside a DMP component the field stays null, which turns doFilter into a pass-through
        // and destroy into a no-op.
        if (NdDMPUtil.isInDmpComponent())
        {
            soapTokenFilter = new SOAPTokenFilter();
            soapTokenFilter.init(filterConfig);
        }
    }

    @Override
    public void doFilter(ServletRequest request, final ServletResponse response, final FilterChain chain) throws IOException, ServletException
    {
        // The wrapped filter receives the same chain and decides itself whether to continue it.
        if (soapTokenFilter != null)
        {
            soapTokenFilter.doFilter(request, response, chain);
        }
        else
        {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy()
    {
        if (soapTokenFilter != null)
        {
            soapTokenFilter.destroy();
        }
    }
}
