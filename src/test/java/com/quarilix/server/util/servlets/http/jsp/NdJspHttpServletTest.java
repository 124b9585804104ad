/*
 * Runs NdJspHttpServlet inside an embedded Jetty server with sessions enabled and checks one form
 * POST end to end. The servlet's init parameter names EchoComponent, which the servlet creates and
 * calls for the POST. The component writes back the order parameter, the charset request attribute
 * and whether the session is new. The context-wide charset parameter must appear both in the
 * response content type and as that request attribute. Stopping Jetty must call the component's
 * destroy method.
 */
package com.quarilix.server.util.servlets.http.jsp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.web.NdHttpServerComponent;
import com.quarilix.web.NdHttpServletContext;
import com.quarilix.web.jsp.NdJspRequest;
import com.quarilix.web.jsp.NdJspResponse;
import com.quarilix.web.jsp.NdJspSession;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.Test;

/**
 * In embedded Jetty the servlet creates the server component named by its init parameter and hands
 * each POST to it, with the configured charset declared on the response and passed on with the request.
 */
class NdJspHttpServletTest
{
    /** A component that answers with the posted order and the charset it was handed. */
    public static class EchoComponent implements NdHttpServerComponent
    {
        /**
         * Static and volatile because the servlet, not the test, holds the component instance, and
         * destroy runs on the thread that stops Jetty.
         */
        static volatile boolean destroyed;

        /**
         * The context is not used; this constructor shape is the one the servlet instantiates.
         */
        public EchoComponent(NdHttpServletContext context)
        {
        }

        public void processHttpPost(NdJspRequest request, NdJspResponse response, NdJspSession session) throws IOException
        {
            // The charset is read from the request attribute that shares the context parameter's
            // name, so the output shows whether the servlet copied the parameter onto the request.
            response.getResponse().getWriter().print("order " + request.getRequest().getParameter("order") + " in "
                + request.getRequest().getAttribute("com.quarilix.rma.applet.hmi.charset") + " session " + session.getSession().isNew());
        }

        public void destroy()
        {
            destroyed = true;
        }
    }

    @Test
    void aPostIsHandedToTheConfiguredComponent() throws Exception
    {
        // Port 0 lets Jetty pick a free port, which is read back from the connector after start.
        Server jetty = new Server(0);
        // SESSIONS turns on session handling, so the first request gets a new session and isNew
        // reports true.
        ServletContextHandler context = new ServletContextHandler(ServletContextHandler.SESSIONS);
        context.setInitParameter("com.quarilix.rma.applet.hmi.charset", "UTF-8");
        context.addServlet(NdJspHttpServlet.class, "/hmi").setInitParameter("com.quarilix.web.NdHttpServerComponent", EchoComponent.class.getName());
        jetty.setHandler(context);
        jetty.start();
        try {
            int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create("http://localhost:" + port + "/hmi"))
                .header("Content-Type", "application/x-www-form-urlencoded").POST(HttpRequest.BodyPublishers.ofString("order=7")).build(),
                HttpResponse.BodyHandlers.ofString());
            assertEquals(200, response.statusCode());
            // Spaces are removed and case is lowered so that both "text/plain; charset=UTF-8" and
            // "text/plain;charset=utf-8" match.
            assertEquals("text/plain;charset=utf-8", response.headers().firstValue("Content-Type").orElse("").replace(" ", "").toLowerCase());
            assertEquals("order 7 in UTF-8 session true", response.body());
        } finally {
            jetty.stop();
        }
        // Checked after stop, because stopping Jetty destroys the servlet and, through it, the
        // component.
        assertTrue(EchoComponent.destroyed);
    }
}
