/*
 * Servlet filter that applies CORS handling only when running inside a DMP component and otherwise
 * passes requests straight through.
 */
package com.quarilix.server.deploy.dmp;

import com.thetransactioncompany.cors.CORSFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NdCORSFilter implements Filter {
    private CORSFilter corsFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        if (NdDMPUtil.isInDmpComponent()) {
            // Outside a DMP component corsFilter stays null, and the other methods use that null
            // as their switch.
            corsFilter = new CORSFilter();
            corsFilter.init(filterConfig);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (corsFilter != null) {
            corsFilter.doFilter(servletRequest, servletResponse, filterChain);
        } else {
            // Without the wrapped filter the chain still continues, so no request is stopped here.
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
        if (corsFilter != null) {
            corsFilter.destroy();
        }
    }
}
