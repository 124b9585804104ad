/*
 * Starts NdJettyHttpServer in this VM on a free port, with a docbase holding one page and an empty
 * properties file. Four -setProp overrides declare a servlet named Pricing. The test fetches the
 * static page and then the servlet path. It expects the page back unchanged, and a 500 whose body
 * reports the binding failure and the licence refusal. The server is shut down in finally,
 * whatever the assertions do.
 */
package com.quarilix.server.util.servlets.http.jetty;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.servlets.http.NdStatelessHttpServletServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Jetty host serves the docbase and the servlets named with -setProp on the given port of
 * localhost; the stateless HTTP servlet over the sample server answers with the licence refusal.
 */
class NdJettyHttpServerTest
{
    @TempDir
    Path dir;

    @Test
    void servesTheDocbaseAndTheConfiguredServlet() throws Exception
    {
        Path docbase = Files.createDirectories(dir.resolve("webpages"));
        Files.writeString(docbase.resolve("index.html"), "<html>Pricing</html>");
        Path props = Files.writeString(dir.resolve("NdJettyHttpServer.properties"), "");
        int port;
        // Binding port 0 lets the OS choose a free port; the socket is closed again before start
        // so Jetty can bind it.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // Each property key is this prefix followed by CLASS, PATHS or PROPERTY.<name>, for
        // example main.root.Servlets.PROPERTY.SERVLET.Pricing.PATHS=/pricing.
        String servlet = "main.root.Servlets.PROPERTY.SERVLET.Pricing.";
        NdJettyHttpServer server = new NdJettyHttpServer();
        // The -setProp entries supply the servlet settings that the empty properties file lacks.
        // CLASS picks the servlet class, PATHS maps /pricing to it, and the ndconfig properties
        // point it at the example server file and service name.
        server.start(new String[] {"-port", "" + port, "-docbase", docbase.toString(), "-serverProps", props.toString(),
            "-setProp", servlet + "CLASS=" + NdStatelessHttpServletServer.class.getName(),
            "-setProp", servlet + "PATHS=/pricing",
            "-setProp", servlet + "PROPERTY.ndconfig.server=examples/Pricing.server",
            "-setProp", servlet + "PROPERTY.ndconfig.serviceName=Pricing"});
        try {
            HttpClient client = HttpClient.newHttpClient();
            HttpResponse<String> page = client.send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/index.html")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(200, page.statusCode());
            assertEquals("<html>Pricing</html>", page.body());

            HttpResponse<String> refused = client.send(HttpRequest.newBuilder(
                URI.create("http://localhost:" + port + "/pricing")).build(), HttpResponse.BodyHandlers.ofString());
            // The servlet answers with status 500 rather than dropping the connection, and both
            // the binding message and the underlying refusal appear in the body.
            assertEquals(500, refused.statusCode());
            assertTrue(refused.body().contains("Failed to bind the servlet to its server"), refused.body());
            assertTrue(refused.body().contains("Licence refused"), refused.body());
        } finally {
            server.shutdown();
        }
    }
}
