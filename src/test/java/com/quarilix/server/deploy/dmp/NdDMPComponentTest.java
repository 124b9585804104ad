/*
 * Boots the DM web application once for the whole class in an embedded Jetty server and drives its
 * REST resources over HTTP. Its data folder and CATALINA_HOME live in a JUnit temporary directory.
 * start writes the DMP-INF files and sets both system properties before the server starts; stop
 * shuts the server down and clears them. call and send build every URL from base, so each test
 * needs start to have run. All tests share one server and one data folder, so files one test
 * writes, such as those under projectCache/p1, stay visible to the others.
 */
package com.quarilix.server.deploy.dmp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.rules.NdRulesProjectFileLoader;
import com.quarilix.server.util.servlets.http.jetty.NdJettyHttpServer;

import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The DM web application's REST resources under Jersey, started by NdJettyHttpServer with
 * examples/dmp/dm-webapp.properties (the README's start), DMP_DATA_DIR and CATALINA_HOME in temporary folders.
 */
class NdDMPComponentTest
{
    /** Loaded by name (the application of dm-webapp.properties, the classes of the .dmanager): compiled with the test. */
    /** The deployment manager resource, relative to /rest, as its @Path names it. */
    static final String DM = NdDMPDeploymentManager.class.getAnnotation(javax.ws.rs.Path.class).value().substring(1);

    static final Class<?>[] BY_NAME = {NdDMPComponent.class, NdDeploymentManager.class, NdRulesProjectFileLoader.class};
    static NdJettyHttpServer server;
    static String base;
    @TempDir
    static Path tmp;
    /**
     * data is both DMP_DATA_DIR and the server's docbase; catalina's webapps folder is where the
     * shutdown test creates and deletes p1.war.
     */
    static Path data, catalina;

    @BeforeAll
    static void start() throws Exception
    {
        data = tmp.resolve("dmpdata");
        catalina = tmp.resolve("catalina");
        // The p1 cache folder and webapps are created here because the later tests write p1.war
        // and the compilation response into them without creating parent folders.
        Files.createDirectories(data.resolve("DMP-INF/projectCache/p1"));
        Files.createDirectories(catalina.resolve("webapps"));
        // Two sources of UI contributions: component.json holds contribution a and the
        // multiproject file holds b, which the first test expects merged into one array.
        Files.writeString(data.resolve("DMP-INF/component.json"), "{\"name\":\"DM\",\"contributions\":[{\"id\":\"a\"}]}");
        Files.writeString(data.resolve("DMP-INF/multiprojectUIContributions.json"), "[{\"id\":\"b\"}]");
        // Set before the server starts, so that both folders are in place when the application is
        // loaded.
        System.setProperty("DMP_DATA_DIR", data.toString());
        System.setProperty("CATALINA_HOME", catalina.toString());
        int port;
        // Binding to port 0 lets the system pick a free port; the socket is closed at once so that
        // Jetty can bind the same port.
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        server = new NdJettyHttpServer();
        // The properties path is relative, so the test must run with the project root as its
        // working directory.
        server.start(new String[] {"-port", String.valueOf(port), "-docbase", data.toString(),
                                   "-serverProps", "examples/dmp/dm-webapp.properties"});
        // Every request path is appended to base, so paths given to call and send carry no leading
        // slash; this is also why DM drops the first character of the @Path value.
        base = "http://localhost:" + port + "/rest/";
    }

    @AfterAll
    static void stop()
    {
        server.shutdown();
        System.clearProperty("DMP_DATA_DIR");
        System.clearProperty("CATALINA_HOME");
    }

    /**
     * Waits at most 20 seconds; a slower answer fails the test with a TimeoutException.
     */
    static HttpResponse<String> call(String method, String path, String json) throws Exception
    {
        return send(method, path, json).get(20, TimeUnit.SECONDS);
    }

    /**
     * Returns without waiting, which lets a test start a request, check that it is still pending
     * and act before it completes. Every request is sent as JSON, and a null json sends no body.
     */
    static CompletableFuture<HttpResponse<String>> send(String method, String path, String json)
    {
        return HttpClient.newHttpClient().sendAsync(HttpRequest.newBuilder(URI.create(base + path)).header("Content-Type", "application/json")
            .method(method, json == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(json)).build(),
            HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void designEnvironmentMergesUiContributionsAndListsFeatures() throws Exception
    {
        // Contribution a from component.json comes first, and b from the multiproject file is
        // appended after it in the same array.
        assertEquals("{\"contributions\":[{\"id\":\"a\"},{\"id\":\"b\"}],\"name\":\"DM\"}", call("GET", "dmp/component.json", null).body());
        String features = call("GET", "dmp/togglzfeatures", null).body();
        assertTrue(features.contains("\"Togglz status for feature : ADM\" : true"), features);
        assertTrue(features.contains("\"Togglz status for feature : LCM_ENABLE_FOR_DM\" : false"), features);
    }

    @Test
    void shutdownWaitsUntilRegisteredProjectsAreUndeployed() throws Exception
    {
        // Before a configuration exists, GET reports false; after ndconfig.dmanager is written,
        // POST answers 201 and GET then reports true.
        assertEquals("false", call("GET", DM, null).body());
        // The configuration names NdDeploymentManager and NdRulesProjectFileLoader by class name,
        // which is why BY_NAME references them; its project is the absolute path of the sample
        // rules file.
        Files.writeString(data.resolve("DMP-INF/ndconfig.dmanager"), "<DeploymentManagerConfig><Name>DeploymentManager</Name>"
            + "<DeploymentManagerFactory><DeploymentManagerFactory><JavaName>" + NdDeploymentManager.class.getName()
            + "</JavaName></DeploymentManagerFactory></DeploymentManagerFactory><RulesProjectLoaderFactory><RulesProjectLoaderFactory>"
            + "<JavaName>" + NdRulesProjectFileLoader.class.getName() + "</JavaName><Id>Pricing</Id><Project>"
            + Paths.get("examples/project/Pricing.rules").toAbsolutePath() + "</Project></RulesProjectLoaderFactory>"
            + "</RulesProjectLoaderFactory></DeploymentManagerConfig>");
        assertEquals(201, call("POST", DM, null).statusCode());
        assertEquals("true", call("GET", DM, null).body());

        // Only a project whose war is deployed is registered.
        Path war = Files.createFile(catalina.resolve("webapps/p1.war"));
        assertEquals(200, call("POST", DM + "manageServerApplication", "{\"projectId\":\"p1\"}").statusCode());
        // DELETE is sent asynchronously because it waits while p1 is registered: it must still be
        // pending half a second later, and it answers 204 only after the war is removed.
        CompletableFuture<HttpResponse<String>> shutdown = send("DELETE", DM, null);
        Thread.sleep(500);
        assertFalse(shutdown.isDone());
        Files.delete(war);
        // With the war gone, posting afterUndeploy true for p1 is what releases the pending
        // DELETE.
        assertEquals(200, call("POST", DM + "manageServerApplication",
                                "{\"projectId\":\"p1\",\"afterUndeploy\":true}").statusCode());
        assertEquals(204, shutdown.get(20, TimeUnit.SECONDS).statusCode());
        assertEquals("false", call("GET", DM, null).body());
    }

    @Test
    void malformedOrUnknownRequestBodiesAreServerErrors() throws Exception
    {
        // A truncated JSON body and a body without projectId both end as 500.
        assertEquals(500, call("POST", DM + "manageServerApplication", "{\"projectId\":").statusCode());
        assertEquals(500, call("POST", DM + "manageServerApplication", "{\"project\":\"p1\"}").statusCode());
    }

    @Test
    void compilationJobResponseIsReadFromTheProjectCache() throws Exception
    {
        // Written into the p1 folder that start created; the GET below asks for project id p1 and
        // expects this file's content back.
        Files.writeString(data.resolve("DMP-INF/projectCache/p1/compilation-response.json"),
            "{\"isCompilationJobSuccessful\":true,\"hasCompilationErrors\":false,\"UUID\":\"p1-abc123\",\"projectId\":\"p1\"}");
        // The resource path is NdDMK8sJobInfo's @Path without its leading slash, followed by the
        // method segment; the project id is appended per call.
        String path = com.quarilix.server.deploy.dmp.k8sjob.NdDMK8sJobInfo.class.getAnnotation(javax.ws.rs.Path.class).value().substring(1)
            + "getK8sCompilationJobResponse/";
        String response = call("GET", path + "p1", null).body();
        assertTrue(response.contains("\"UUID\":\"p1-abc123\"") && response.contains("\"isCompilationJobSuccessful\":true"), response);
        // An id outside projectCache is refused.
        assertEquals(500, call("GET", path + "..%2F..%2FDMP-INF", null).statusCode());
    }
}
