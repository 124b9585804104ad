/*
 * Runs the six DM filters and the JAX-WS servlet in embedded Jetty under /dm, once outside and
 * once inside a DMP component. start writes a sun-jaxws.xml endpoint for the RmaDynamicWebService
 * path, adds the filters to every request and returns the base URL. The Probe servlet prints the
 * request URI that the DMP context holds, so each test can tell whether the context filter set one
 * up. stop shuts Jetty down after each test and clears the properties the second test sets.
 */
package com.quarilix.server.deploy.dmp.webservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.dmp.NdCORSFilter;
import com.quarilix.server.deploy.dmp.NdDMPAuthenticationFilter;
import com.quarilix.server.deploy.dmp.NdDMPContextFilter;
import com.quarilix.server.deploy.dmp.NdDMPContextImpl;
import com.quarilix.server.deploy.dmp.NdDMPSOAPTokenFilter;
import com.quarilix.server.deploy.dmp.NdDMPSecurityFilter;
import com.quarilix.server.deploy.dmp.NdDMPWSDLFilter;
import com.quarilix.server.deploy.dmp.NdDMPWebServiceProvider;
import com.quarilix.server.deploy.webservice.java.NdWebServiceProvider;
import com.quarilix.server.deploy.webservice.rma.NdRmaDynamicWebProvider;
import com.fico.dmp.context.DMPContext;
import com.sun.xml.ws.transport.http.servlet.WSServletContextListener;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DM web application's six filters and its JAX-WS servlet in embedded Jetty; the filters pass requests on
 * outside a DMP component and hand them to the DMP platform's filters inside one.
 */
class NdDMWebServiceServletTest
{
    /** Loaded by name (by NdDMPUtil, and as the servers of the test's ndconfig files): referenced so that they are compiled with the test. */
    static final Class<?>[] BY_NAME = {NdDMPContextImpl.class, NdWebServiceProvider.class, NdDMPWebServiceProvider.class};
    Server server;
    /**
     * A new temporary folder for each test is the web root that holds WEB-INF.
     */
    @TempDir
    Path base;

    /** Answers with the request URI the DMP context sees for this request. */
    public static class Probe extends HttpServlet
    {
        /**
         * Prints the request URI of the current DMP context; the first test expects the text null
         * here.
         */
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws java.io.IOException
        {
            resp.getWriter().print(DMPContext.getContext().getWebContext().getRequestURI());
        }
    }

    String start() throws Exception
    {
        Files.createDirectories(base.resolve("WEB-INF"));
        // The JAX-WS listener reads this file from WEB-INF to bind NdRmaDynamicWebProvider to the
        // /RmaDynamicWebService URL.
        Files.writeString(base.resolve("WEB-INF/sun-jaxws.xml"),
            "<endpoints xmlns='http://java.sun.com/xml/ns/jax-ws/ri/runtime' version='2.0'>"
            + "<endpoint name='RmaDynamicWebService' implementation='" + NdRmaDynamicWebProvider.class.getName()
            + "' url-pattern='/RmaDynamicWebService'/></endpoints>");
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so a free one is picked at start and read back with getLocalPort.
        connector.setHost("localhost");
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.setContextPath("/dm");
        context.setResourceBase(base.toString());
        for (Class<? extends javax.servlet.Filter> f : new Class[] {NdCORSFilter.class, NdDMPContextFilter.class,
                NdDMPSecurityFilter.class, NdDMPAuthenticationFilter.class, NdDMPSOAPTokenFilter.class, NdDMPWSDLFilter.class})
            context.addFilter(f, "/*", EnumSet.of(DispatcherType.REQUEST));
        // The JAX-WS servlet serves the endpoints that this listener loads from sun-jaxws.xml when
        // the context starts.
        context.addEventListener(new WSServletContextListener());
        context.addServlet(NdDMWebServiceServlet.class, "/RmaDynamicWebService");
        context.addServlet(Probe.class, "/probe");
        server.setHandler(context);
        server.start();
        return "http://localhost:" + connector.getLocalPort() + "/dm/";
    }

    @AfterEach
    void stop() throws Exception
    {
        server.stop();
        // Cleared after every test, so the outside test runs without these properties whatever
        // order JUnit picks.
        System.clearProperty("DMP_COMPONENT_INSTANCE_UUID");
        System.clearProperty("DM_PBR_ENABLED");
        System.clearProperty("DMP_ENV");
    }

    static HttpResponse<String> get(String url) throws Exception
    {
        // Every GET carries an Origin header, so each test can check whether the CORS filter
        // answers it.
        return HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url)).header("Origin", "http://ui.example").build(),
                                               HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void outsideDmpRequestsPassThroughAndSoapCallsReachTheProvider() throws Exception
    {
        String url = start();
        HttpResponse<String> probe = get(url + "probe");
        // Outside a component the context has no request URI and no CORS header is added; a GET on
        // the endpoint returns an information page that lists its address.
        assertEquals("null", probe.body());
        assertTrue(probe.headers().firstValue("Access-Control-Allow-Origin").isEmpty());
        assertTrue(get(url + "RmaDynamicWebService").body().contains("<td>" + url + "RmaDynamicWebService</td>"));
        assertRefused(url);
    }

    /** A SOAP call: the provider creates the server its ndconfig file names, which ends in the licence refusal. */
    static void assertRefused(String url) throws Exception
    {
        // Posts a SOAP envelope for subtotal with quantity 3 and unit price 2.5; the fault must
        // come back as HTTP 500.
        HttpResponse<String> soap = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(url + "RmaDynamicWebService"))
            .header("Content-Type", "text/xml; charset=utf-8").POST(HttpRequest.BodyPublishers.ofString(
                "<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body><p:subtotal xmlns:p='urn:pricing'>"
                + "<quantity>3</quantity><unitPrice>2.5</unitPrice></p:subtotal></S:Body></S:Envelope>")).build(),
            HttpResponse.BodyHandlers.ofString());
        assertEquals(500, soap.statusCode());
        // (?s) lets .* match across line breaks, so the fault may sit anywhere in a multi-line
        // body.
        assertTrue(soap.body().matches("(?s).*<faultstring>server Pricing on host .*Licence refused.*</faultstring>.*"), soap.body());
    }

    @Test
    void insideDmpFiltersDelegateAndServletPrefixesTheInstance() throws Exception
    {
        // Instance u1 and DM_PBR_ENABLED put the application inside a component.
        System.setProperty("DMP_COMPONENT_INSTANCE_UUID", "u1");
        System.setProperty("DM_PBR_ENABLED", "true");
        // Outside the design environment the provider reads ndconfig_nodm.server: an NdDMPWebServiceProvider.
        System.setProperty("DMP_ENV", "production");
        String url = start();
        HttpResponse<String> probe = get(url + "probe");
        // Inside, the context sees /dm/probe, the Origin is echoed back, and the endpoint address
        // gains the /u1 prefix from the instance UUID.
        assertEquals("/dm/probe", probe.body());
        assertEquals("http://ui.example", probe.headers().firstValue("Access-Control-Allow-Origin").orElse(null));
        assertTrue(get(url + "RmaDynamicWebService").body().contains("<td>" + url.replace("/dm/", "/u1/dm/") + "RmaDynamicWebService</td>"));
        assertRefused(url);
    }
}
