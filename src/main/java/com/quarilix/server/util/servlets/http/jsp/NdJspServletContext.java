package com.quarilix.server.util.servlets.http.jsp;

import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.web.NdHttpServletContext;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServlet;

import org.slf4j.Logger;

/**
 * A grouping of information and capabilities that relate to general executing
 * JSP context. It is the gateway between the NdJspHttpServlet and the any
 * implementing Components.
 * <p/>
 * This operates like a filter on the getInitParameter methods of
 * ServletContext or Servlet.
 *
 */
public class NdJspServletContext implements NdHttpServletContext {


    /**
     * Internal store of the current ServletContext.
     */
    private ServletContext servletContext;

    /**
     * Logger that also receives the logged messages.
     */
    private static final Logger logger;

    /**
     * The current servlet, set by the servlet during init.
     */
    private HttpServlet currentServlet;

    static {
        // Obtained once for the class. The log methods check for null before using it.
        logger = NdDMPUtil.getLoggerFor(NdJspServletContext.class);
    }

    /**
     * Provided for subclass access
     *
     * @param servletContext The servletContext to be associated internally.
     */
    public NdJspServletContext(ServletContext servletContext) {
        this.servletContext = servletContext;
    }


    /**
     * This reads context-wide parameters. getInitParameter reads the current servlet's own
     * parameters.
     */
    public String getContextParameter(String key) {
        return this.servletContext.getInitParameter(key);
    }


    public InputStream getResourceAsStream(String name) {
        return this.servletContext.getResourceAsStream(name);
    }

    /**
     * A malformed name yields null, so callers must treat null as "not found" as well as
     * "invalid".
     */
    public URL getResource(String name) {
        try {
            return this.servletContext.getResource(name);
        } catch (MalformedURLException e1) {
            return null;
        }
    }

    public String getContextRealPath(String name) {
        return this.servletContext.getRealPath(name);
    }


    /**
     * Each message goes to the container log and, when a logger exists, also to that logger at
     * info level.
     */
    public void log(String message) {
        this.servletContext.log(message);

        if (logger != null) {
            logger.info(message);
        }

    }

    /**
     * Messages with a throwable go to the logger at error level.
     */
    public void log(String message, Throwable throwable) {
        this.servletContext.log(message, throwable);

        if (logger != null) {
            logger.error(message, throwable);
        }

    }

    public void setCurrentServlet(HttpServlet servlet) {
        this.currentServlet = servlet;
    }

    /**
     * Valid only after setCurrentServlet, which the servlet calls at the start of init.
     */
    public String getInitParameter(String key) {
        if (this.currentServlet == null) {
            throw new IllegalStateException("Servlet Not Initialized.");
        }

        return this.currentServlet.getInitParameter(key);
    }

    public Object getAttribute(String key) {
        return this.servletContext.getAttribute(key);
    }

    public void removeAttribute(String key) {
        this.servletContext.removeAttribute(key);
    }

    public void setAttribute(String key, Object value) {
        this.servletContext.setAttribute(key, value);
    }

    public void setAttribute(String contextPath, String key, Object value) {
        // getContext returns null for an unknown path or when the container denies cross-context
        // access. The set is then skipped without any error.
        if(this.servletContext.getContext(contextPath) != null){
            this.servletContext.getContext(contextPath).setAttribute(key, value);
        }
    }

    public void removeAttribute(String contextPath, String key) {
        // As with setAttribute, an unreachable context makes this a no-op.
        if (this.servletContext.getContext(contextPath) != null) {
            this.servletContext.getContext(contextPath).removeAttribute(key);
        }
    }
}
