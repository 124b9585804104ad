package com.quarilix.server.util.servlets.http;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The runner starts the (default) Jetty server in a new VM with this VM's class path and returns once
 * the server has written its first error output; the server then serves the docbase on localhost.
 */
public class NdServletRunnerTest
{
    @TempDir
    Path dir;

    /** Stops the server VMs that a runner started from this VM. */
    @AfterEach
    public void stopServerProcesses()
    {
        ProcessHandle.current().children()
            .filter(p -> p.info().command().orElse("").endsWith("/bin/java"))
            .forEach(p -> {
                p.destroy();
                p.onExit().join();
            });
    }

    /** The runner's arguments for a server on a free port serving dir/webpages. */
    public static String[] serverArgs(Path dir, String... more) throws IOException
    {
        Path docbase = Files.createDirectories(dir.resolve("webpages"));
        Files.writeString(docbase.resolve("index.html"), "<html>Pricing</html>");
        Path props = Files.writeString(dir.resolve("NdJettyHttpServer.properties"), "");
        try (ServerSocket s = new ServerSocket(0)) {
            String[] args = {"-port", "" + s.getLocalPort(), "-docbase", docbase.toString(), "-serverProps", props.toString()};
            String[] all = new String[args.length + more.length];
            System.arraycopy(args, 0, all, 0, args.length);
            System.arraycopy(more, 0, all, args.length, more.length);
            return all;
        }
    }

    /** The page at path, asked once: the runner goes on only when the server VM listens. */
    public static HttpResponse<String> get(String port, String path) throws Exception
    {
        HttpRequest request = HttpRequest.newBuilder(URI.create("http://localhost:" + port + path)).build();
        return HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
    }

    @Test
    void startsTheServerInANewVmServingTheDocbase() throws Exception
    {
        String[] args = serverArgs(dir);
        new NdServletRunner().start(args);
        HttpResponse<String> page = get(args[1], "/index.html");
        assertEquals(200, page.statusCode());
        assertEquals("<html>Pricing</html>", page.body());
    }

    @Test
    void inVmStartFailureEndsTheRunnerWithoutLaunchingTheBrowser() throws Exception
    {
        try (ServerSocket taken = new ServerSocket(0, 1, InetAddress.getByName("localhost"))) {
            String port = "" + taken.getLocalPort();
            String[] args = {"-port", port, "-serverProps", dir.resolve("missing.properties").toString(),
                "-shutdown", "-startURL", "http://localhost:" + port + "/index.html", "-browser", "true"};
            assertTimeoutPreemptively(Duration.ofSeconds(30),
                () -> assertThrows(RuntimeException.class, () -> new NdServletRunner().start(args)));
        }
    }
}
