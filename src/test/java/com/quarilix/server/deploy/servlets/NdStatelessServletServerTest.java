/*
 * First loads the servlet sample's configuration and checks that its factories produce the default
 * input and output processors. Then it deploys NdStatelessServletServer in embedded Jetty, with
 * init parameters naming that configuration and the Pricing service. A GET request to the servlet
 * must return status 500, with a body reporting both the failed bind and the licence refusal.
 * Jetty is stopped in a finally block, so a failed assertion does not leave it running.
 */
package com.quarilix.server.deploy.servlets;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.local.NdLocalServer;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.junit.jupiter.api.Test;

/**
 * In embedded Jetty the generic stateless servlet binds to the server of its ndconfig.server init
 * parameter when the first request comes; building that server ends in the licence refusal, which is
 * the response. The servlet sample's configuration gives the servlets the default input and output processors.
 */
class NdStatelessServletServerTest
{
    private static final String SAMPLE = "examples/deploy/PricingServlet.server";

    @Test
    void aRequestIsAnsweredWithTheLicenceRefusal() throws Exception
    {
        // The cast holds only because the servlet sample's configuration carries the servlet
        // processor factories.
        NdDeployServletServerConfigSupport config = (NdDeployServletServerConfigSupport) NdLocalServer.getConfig(SAMPLE);
        assertInstanceOf(NdDeployServletInputProcessorBase.class, config.getDeployServletInputProcessorFactory().newDeployServletInputProcessor());
        assertInstanceOf(NdDeployServletOutputProcessorBase.class, config.getDeployServletOutputProcessorFactory().newDeployServletOutputProcessor());
        // Port 0 makes Jetty choose a free port; the real port is read from the first connector
        // after start.
        Server jetty = new Server(0);
        ServletContextHandler context = new ServletContextHandler();
        // Jetty instantiates the servlet class itself and passes it the init parameters set on
        // this holder.
        ServletHolder holder = context.addServlet(NdStatelessServletServer.class, "/pricing");
        holder.setInitParameter("ndconfig.server", SAMPLE);
        holder.setInitParameter("ndconfig.serviceName", "Pricing");
        jetty.setHandler(context);
        jetty.start();
        try {
            int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
            // The query parameter gives the request some input; the response is decided by the
            // failed bind, not by this value.
            HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/pricing?quantity=3")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(500, response.statusCode());
            // The body carries both the servlet's bind message and the underlying licence refusal.
            assertTrue(response.body().contains("Failed to bind the servlet to its server"), response.body());
            assertTrue(response.body().contains("Licence refused"), response.body());
        } finally {
            jetty.stop();
        }
    }
}
