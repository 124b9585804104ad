package com.quarilix.server.deploy.dmp;

import com.fico.dmp.context.web.wsdl.FilterWSDL;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Servlet filter that hands requests to FilterWSDL only inside a DMP component; elsewhere it
 * passes requests straight down the chain.
 */
public class NdDMPWSDLFilter implements Filter
{

    /**
     * Stays null outside a DMP component. doFilter and destroy check for null to act as a
     * pass-through.
     */
    private FilterWSDL wsdlFilter;

    /**
     * This method initializes the WSDL filter when running in a DMP component.
     * 
     * @param filterConfig The filter configuration.
     * 
     * @throws ServletException If the WSDL filter fails to initialize.
     */
    @Override
    public void init( FilterConfig filterConfig ) throws ServletException {
        if ( NdDMPUtil.isInDmpComponent() ) {
            wsdlFilter = new FilterWSDL();
            wsdlFilter.init( filterConfig );
        }
    }

    /**
     * This method passes the request to the WSDL filter if one was initialized, otherwise on down the chain.
     * 
     * @param servletRequest The request.
     * @param servletResponse The response.
     * @param filterChain The filter chain.
     * 
     * @throws IOException If the filtering fails.
     * @throws ServletException If the filtering fails.
     */
    @Override
    public void doFilter( ServletRequest servletRequest, ServletResponse servletResponse, FilterChain filterChain ) throws IOException, ServletException {
        if ( wsdlFilter != null ) {
            wsdlFilter.doFilter( servletRequest, servletResponse, filterChain );
        } else {
            filterChain.doFilter( servletRequest, servletResponse );
        }
    }

    /**
     * This method cleans up the WSDL filter.
     */
    @Override
    public void destroy() {
        if ( wsdlFilter != null ) {
            wsdlFilter.destroy();
        }
    }

}
