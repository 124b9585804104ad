/*
 * Servlet filter that delegates authentication to DMPAuthenticationFilter only inside a DMP
 * component; elsewhere it just forwards the request.
 */
package com.quarilix.server.deploy.dmp;

import com.fico.dmp.core.security.filter.DMPAuthenticationFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NdDMPAuthenticationFilter implements Filter {

    private DMPAuthenticationFilter authenticationFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (NdDMPUtil.isInDmpComponent()) {
            // The delegate is created and initialized once here, and a null field afterwards means
            // authentication is skipped for every request.
            authenticationFilter = new DMPAuthenticationFilter();
            authenticationFilter.init(filterConfig);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (authenticationFilter != null) {
            // The delegate receives the chain and itself decides whether the request goes on.
            authenticationFilter.doFilter(servletRequest, servletResponse, filterChain);
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
        // Only a delegate created in init is destroyed.
        if (authenticationFilter != null) {
            authenticationFilter.destroy();
        }
    }
}
