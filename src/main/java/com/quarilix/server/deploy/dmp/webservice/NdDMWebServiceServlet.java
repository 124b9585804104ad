/*
 * Serves web service requests through WSServlet, but passes each GET request on inside a wrapper
 * that can rewrite the paths the service sees. The wrapper reads the DMP context once, when the
 * request is wrapped. When that context is present and its DM_PBR_ENABLED value is exactly "true",
 * both the context path and the request URI gain a leading slash and the component instance UUID.
 * Otherwise the container's values pass through unchanged. init only delegates.
 */
package com.quarilix.server.deploy.dmp.webservice;

import com.quarilix.server.deploy.dmp.NdDMPContext;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.util.NdWrappedRuntimeException;
import com.fico.dmp.core.DMPException;
import com.sun.xml.ws.transport.http.servlet.WSServlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpServletResponse;

/**
 * DM Specific Servlet. Enables DM URI Scheme.
 */
public class NdDMWebServiceServlet extends WSServlet
{
    /**
     * Initializes the Servlet.
     * @param config the servlet configuration.
     * @exception ServletException on any error.
     */
    public void init(final ServletConfig config) 
      throws ServletException 
    {
        super.init(config);
    }
    
    /**
     * Called by the servlet container to handle a GET Request
     */
    public void doGet(final HttpServletRequest req, final HttpServletResponse res) 
        throws ServletException 
    {
        super.doGet(new HttpServletRequestWrapper(req) {
            // Fetched once per GET request when the wrapper is built; the null checks below make
            // both getters fall back to the container's values when no context is returned.
            NdDMPContext dmpContext = NdDMPUtil.getContext();
            /**
             * Overridden for DM.
             */
            public String getContextPath()
            {
                if (dmpContext != null &&
                    Boolean.TRUE.toString().equals(dmpContext.getEnv("DM_PBR_ENABLED"))){
                    try {
                        // Example: UUID u1 with container context path /app gives /u1/app.
                        return "/" + dmpContext.getComponentInstanceUUID()
                            + req.getContextPath();
                    }
                    catch (DMPException ex) {
                        // These getters cannot throw checked exceptions, so a DMPException from
                        // the UUID lookup is rethrown unchecked.
                        throw new NdWrappedRuntimeException(ex);
                    }
                }

                return req.getContextPath();
            }
            
            /**
             * Overridden for DM.
             */
            public String getRequestURI()
            {
                if (dmpContext != null &&
                    Boolean.TRUE.toString().equals(dmpContext.getEnv("DM_PBR_ENABLED"))) {                    
                    try {
                        // Uses the same prefix as getContextPath so the URI still begins with the
                        // returned context path, e.g. /u1/app/svc.
                        return "/" + dmpContext.getComponentInstanceUUID()
                            + req.getRequestURI();
                    }
                    catch (DMPException ex) {
                        throw new NdWrappedRuntimeException(ex);
                    }
                }

                return req.getRequestURI();
            }
        },res);        
    }
}
