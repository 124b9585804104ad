/*
 * Servlet filter that wraps DMPContextFilter, engaging it only inside a DMP component and passing
 * requests straight through otherwise.
 */
package com.quarilix.server.deploy.dmp;

import com.fico.dmp.context.web.DMPContextFilter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

public class NdDMPContextFilter implements Filter {

    private DMPContextFilter contextFilter;

    @Override
    public void init(FilterConfig filterConfig) throws ServletException {
        // The component check runs once, at init, so a filter created outside a DMP component
        // stays a pass-through for its whole life.
        if (NdDMPUtil.isInDmpComponent()) {
            contextFilter = new DMPContextFilter();
            contextFilter.init(filterConfig);
        }
    }

    @Override
    public void doFilter(ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain) throws IOException, ServletException {
        if (contextFilter != null) {
            // The delegate is responsible for continuing the chain.
            contextFilter.doFilter(servletRequest, servletResponse, filterChain);
        } else {
            filterChain.doFilter(servletRequest, servletResponse);
        }
    }

    @Override
    public void destroy() {
        if (contextFilter != null) {
            // Skipped when no delegate was created.
            contextFilter.destroy();
        }
    }
}
