/*
 * Servlet filter around DMPSecurityFilter: the wrapped filter is created, used and destroyed only
 * inside a DMP component, and in any other setting requests continue down the chain untouched.
 */
package com.quarilix.server.deploy.dmp;

import com.fico.dmp.core.security.filter.DMPSecurityFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NdDMPSecurityFilter implements Filter
{
    private DMPSecurityFilter securityFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException
    {
        // The component check runs once at init; doFilter and destroy later test whether the field
        // was set instead of asking again.
        if (NdDMPUtil.isInDmpComponent())
        {
            securityFilter = new DMPSecurityFilter();
            securityFilter.init(filterConfig);
        }
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, final FilterChain chain) throws IOException, ServletException
    {
        if (securityFilter != null)
        {
            securityFilter.doFilter(request, response, chain);
        }
        else
        {
            chain.doFilter(request, response);
        }
    }

    @Override
    public void destroy()
    {
        if (securityFilter != null)
        {
            securityFilter.destroy();
        }
    }
}
