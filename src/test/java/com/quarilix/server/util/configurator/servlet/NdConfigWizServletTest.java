package com.quarilix.server.util.configurator.servlet;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.util.servlets.http.jetty.NdJettyHttpServer;
import java.io.File;
import java.net.ServerSocket;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration wizard, served by the HTTP server (NdJettyHttpServer) from its document root, creates a .server through its pages, saves it and loads it back. */
class NdConfigWizServletTest {

    @TempDir
    Path tmp;

    private final NdJettyHttpServer jetty = new NdJettyHttpServer();
    private URI uri;
    private final HttpClient client = HttpClient.newHttpClient();

    @BeforeEach
    void start() throws Exception {
        int port;
        try (ServerSocket s = new ServerSocket(0)) {
            port = s.getLocalPort();
        }
        // the wizard finds its NdConfigWizServlet.properties and webpages beside the document root
        String docroot = new File(NdConfigWizServlet.class.getResource("docroot/").toURI()).getPath();
        // This prefix addresses the Wizard servlet entry in the server properties. Its CLASS and
        // PATHS values are overridden by the -setProp pairs below.
        String servlet = "main.root.Servlets.PROPERTY.SERVLET.Wizard.";
        jetty.start(new String[] {"-port", "" + port, "-docbase", docroot, "-serverProps", "examples/deploy/NdJettyHttpServer.properties",
                "-setProp", servlet + "CLASS=" + NdConfigWizServlet.class.getName(), "-setProp", servlet + "PATHS=/wizard/*"});
        // All posts go to this URI, and uri.resolve is used for paths outside the wizard.
        uri = URI.create("http://localhost:" + port + "/wizard/");
    }

    @AfterEach
    void stop() {
        jetty.shutdown();
    }

    private String post(String... fields) throws Exception {
        StringBuilder form = new StringBuilder();
        // Fields come as name, value pairs, so an odd count fails at fields[i + 1]. For example
        // ("a", "1", "b", "x y") gives "a=1&b=x+y".
        for (int i = 0; i < fields.length; i += 2) {
            form.append(i == 0 ? "" : "&").append(URLEncoder.encode(fields[i], StandardCharsets.UTF_8))
                    .append('=').append(URLEncoder.encode(fields[i + 1], StandardCharsets.UTF_8));
        }
        return client.send(HttpRequest.newBuilder(uri).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(form.toString())).build(), HttpResponse.BodyHandlers.ofString()).body();
    }

    private static String field(String page, String name) {
        // NAME must come before VALUE inside the same tag, and case is ignored. For example, from
        // <INPUT NAME="sessionId" VALUE="7">, field(page, "sessionId") gives "7".
        Matcher m = Pattern.compile("NAME=\"" + name + "\"[^>]*VALUE=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(page);
        // The page is used as the failure message, so a missing field shows the whole response.
        assertTrue(m.find(), page);
        return m.group(1);
    }

    private String openFile(String file) throws Exception {
        String page = client.send(HttpRequest.newBuilder(uri).build(), HttpResponse.BodyHandlers.ofString()).body();
        // A plain GET gives a fresh session id. Posting the file entry page with action Start then
        // opens the named file.
        return post("currentPage", "FileEntry", "sessionId", field(page, "sessionId"), "serverConfigFile", file, "action", "Start");
    }

    @Test
    void createsSavesAndLoadsBackAServerConfiguration() throws Exception {
        String file = tmp.resolve("Pricing.server").toString();
        String page = openFile(file);
        String session = field(page, "sessionId");
        String[] server = {"currentPage", "Server", "sessionId", session, "scriptAction", "", "name", "PricingServer",
                "baseFilePath", new File("examples").getAbsolutePath(), "deploymentEnvironment", "Java", "serverType", "Stateless"};
        // Images are served from the document root, outside the servlet, by the same server.
        assertEquals(200, client.send(HttpRequest.newBuilder(uri.resolve("/images/add.gif")).build(), HttpResponse.BodyHandlers.discarding()).statusCode());
        // Image buttons submit as name.x, so "AddService.x" acts as a click on the add-service
        // image.
        page = post(concat(server, "pageNumber", field(page, "pageNumber"), "AddService.x", "1"));
        // The service page returns serviceName from the previous page together with the settings
        // of the new service.
        page = post("currentPage", "Service", "sessionId", session, "pageNumber", field(page, "pageNumber"), "scriptAction", "",
                "serviceName", field(page, "serviceName"), "name", "PricingService", "ruleAgents", "2", "projectFile", "project/Pricing.rules",
                "projectType", "ProjectFile", "recycle", "None", "context", "Invoker", "maxInvocationCount", "1", "ok", "OK");
        page = post(concat(server, "pageNumber", field(page, "pageNumber"), "save", "Save"));
        // Saving from the server page goes to the file page with Create as its default action.
        // Posting Create then writes the file.
        assertEquals("Create", field(page, "defaultAction"));
        page = post("currentPage", "FileEntry", "sessionId", session, "serverConfigFile", file, "action", "Create");
        assertTrue(page.contains("The server configuration was saved to " + file), page);

        NdServerConfig saved = NdServerConfigLoader.getDefaultServerConfigLoader().load(file);
        assertEquals("PricingServer", saved.getName());
        assertEquals("PricingService", saved.getServiceConfig()[0].getName());
        // Reopening the saved file shows the server name, and services are listed as "name :
        // project file".
        page = openFile(file);
        assertEquals("PricingServer", field(page, "name"));
        assertTrue(page.contains("PricingService : project/Pricing.rules"), page);
    }

    @Test
    void emptyFileNameKeepsTheOpenedFile() throws Exception {
        // Editing a copy leaves the example file as it is.
        Path file = Files.copy(Path.of("examples/Pricing.server"), tmp.resolve("Pricing.server"));
        String page = openFile(file.toString());
        page = post("currentPage", "Server", "sessionId", field(page, "sessionId"), "pageNumber", field(page, "pageNumber"), "scriptAction", "",
                "name", "Pricing", "baseFilePath", "", "deploymentEnvironment", "Java", "serverType", "Stateless", "save", "Save");
        // An empty file name with Overwrite saves to the file that was opened earlier.
        page = post("currentPage", "FileEntry", "sessionId", field(page, "sessionId"), "serverConfigFile", "", "action", "Overwrite");
        assertTrue(page.contains("The server configuration was saved to " + file), page);
    }

    @Test
    void twoServicesOfOneNameApartAreRefusedOnSave() throws Exception {
        String xml = Files.readString(Path.of("examples/Pricing.server"));
        String last = "        </DeployRulesServiceConfig>\n";
        // The example must have these exact eight-space-indented lines. end points just past the
        // first service's closing tag.
        int start = xml.indexOf("        <DeployRulesServiceConfig>\n");
        int end = xml.indexOf(last) + last.length();
        String service = xml.substring(start, end);
        // services Pricing, Loan, Pricing
        Path file = Files.writeString(tmp.resolve("Three.server"), xml.substring(0, end)
                + service.replace("<Name>Pricing</Name>", "<Name>Loan</Name>") + service + xml.substring(end));
        String page = openFile(file.toString());
        page = post("currentPage", "Server", "sessionId", field(page, "sessionId"), "pageNumber", field(page, "pageNumber"), "scriptAction", "",
                "name", "Pricing", "baseFilePath", "", "deploymentEnvironment", "Java", "serverType", "Stateless", "save", "Save");
        // The two Pricing services are not next to each other, and the save is still refused.
        assertTrue(page.contains("Two services have the same name."), page);
    }

    @Test
    void opensAServiceWithAnotherSerializedProjectLoader() throws Exception {
        // Both element names and the loader class are rewritten so the service uses the serialized
        // URL loader.
        Path file = Files.writeString(tmp.resolve("PricingUrl.server"), Files.readString(Path.of("examples/Pricing.server"))
                .replace("RulesProjectLoaderFactory>", "SerializedRulesProjectLoaderFactory>")
                .replace("NdRulesProjectFileLoader", "NdSerializedRulesProjectUrlLoader"));
        String page = openFile(file.toString());
        // The service list value "Pricing : " selects the entry, and OpenService.x opens it like
        // an image-button click.
        page = post("currentPage", "Server", "sessionId", field(page, "sessionId"), "pageNumber", field(page, "pageNumber"), "scriptAction", "",
                "name", "Pricing", "baseFilePath", "", "deploymentEnvironment", "Java", "serverType", "Stateless", "service", "Pricing : ", "OpenService.x", "1");
        assertEquals("Pricing", field(page, "serviceName"));
    }

    @Test
    void keepsTheServiceDeploymentType() throws Exception {
        // A DeploymentType element is inserted before NumAgents, and the wizard must show EJB as
        // the current environment.
        Path file = Files.writeString(tmp.resolve("PricingEjb.server"), Files.readString(Path.of("examples/Pricing.server"))
                .replace("<NumAgents>", "<DeploymentType>EJB</DeploymentType>\n            <NumAgents>"));
        assertEquals("EJB", field(openFile(file.toString()), "currentDeploymentEnvironment"));
    }

    private static String[] concat(String[] a, String... b) {
        // copyOf pads the longer array with nulls, and arraycopy then fills the tail. For example,
        // 12 entries plus 4 give 16.
        String[] all = java.util.Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }
}
