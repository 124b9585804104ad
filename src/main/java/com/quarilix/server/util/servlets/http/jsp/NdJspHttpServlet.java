package com.quarilix.server.util.servlets.http.jsp;

import com.quarilix.web.NdHttpServerComponent;
import com.quarilix.web.NdHttpServerComponentException;
import com.quarilix.web.NdHttpServlet;
import com.quarilix.web.NdHttpServletSupport;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * An HttpServlet which invokes an HttpServerComponent to respond to an
 * HTTP POST.
 *
 */
public class NdJspHttpServlet extends HttpServlet implements NdHttpServlet {


    /** Where we go for current component. */
    private NdHttpServerComponent serverComponent;

    /**
     * Defines the character set being used by this application. Default is to
     * not override container behavior.
     */
    private String charset = null;

    private NdJspServletContext jspContext;


    /**
     * Initializes the servlet by creating its server component through a
     * wrapping servlet context.
     *
     * @throws javax.servlet.ServletException If the server component cannot be created.
     */
    public void init() throws ServletException {
        // Wrap the servlet context so the framework sees an NdHttpServletContext.
        jspContext = new NdJspServletContext(getServletContext());
        // This must precede createServerComponent, because the context's getInitParameter throws
        // IllegalStateException while no servlet is set.
        jspContext.setCurrentServlet(this);
        
        try {
            // The component receives the wrapping context, not the container's, so its lookups go
            // through NdJspServletContext.
            this.serverComponent = NdHttpServletSupport.createServerComponent(jspContext);
        } catch (NdHttpServerComponentException se) {
            // The message and source throwable of the component exception become the
            // ServletException's message and cause.
            throw new ServletException(se.getMessage(), se.getSourceThrowable());
        }
        // The value is null when the context parameter is absent, and doPost then leaves the
        // content type to the container.
        charset = getServletContext().getInitParameter("com.quarilix.rma.applet.hmi.charset");
    }

    /**
     * Destroy this servlet instance.
     */
    @Override
    public void destroy() {
        // The reference is dropped after destroy so the component cannot be reached through this
        // servlet again.
        this.serverComponent.destroy();
        this.serverComponent = null;
    }

    /**
     * Passes off the HttpServletRequest and HttpServletResponse to the ServerComponent's service
     * method.
     *
     * @param request  the HttpServletRequest that is the request.
     * @param response the HttpServletResponse that is the response.
     * @exception javax.servlet.ServletException thrown if the server component cannot service the request.
     * @exception java.io.IOException thrown if an IO Exception occurs on the response.
     */
    public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // The charset must be set before the component writes, because a content type set after
        // the response is committed has no effect.
        if (charset != null){
            // pass the configured charset on with the request
            request.setAttribute("com.quarilix.rma.applet.hmi.charset", charset);
            // When a charset is configured, every POST response is declared as plain text in that
            // charset.
            response.setContentType("text/plain; charset="+charset);
        }

        try {
            // A session is created if none exists, because getSession() without arguments creates
            // one.
            this.serverComponent.processHttpPost(
                     new NdJspRequest(request),
                    new NdJspResponse(response),
                    new NdJspSession(request.getSession())
                    );
        } catch (NdHttpServerComponentException se) {
            // The component exception becomes the cause of the ServletException.
            throw new ServletException(se);
        } catch (IOException ie) {
            // IO failures pass through unchanged so the container sees the original IOException.
            throw ie;
        }

    }

    /**
     * A very simple implementation of getServletInfo.
     *
     * @return String representing info on this Servlet.
     */
    public String getServletInfo() {
        return "Http Servlet";
    }


    /**
     * Logs reasonably critical information to the logs.
     *
     * @param msg String representing the message to be logged.
     */
    @Override
    public void log(String msg) {
        super.log(msg);
    }


    /**
     * Logs reasonably critical information to the logs.
     *
     * @param msg String representing the mesasge to be logged.
     * @param e   Throwable that is likely related to the message to be logged.
     */
    @Override
    public void log(String msg, Throwable e) {
        super.log(msg, e);
    }

}
