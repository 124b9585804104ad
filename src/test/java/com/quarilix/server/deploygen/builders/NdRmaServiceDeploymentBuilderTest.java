/*
 * Builds the sample Pricing project into deployment artifacts with NdRmaServiceDeploymentBuilder
 * for three environments and inspects what comes out. Before each test, dmpComponent sets the DMP
 * system properties, points the template loader at the template root and copies the sample project
 * into a temporary repository. After each test, leaveDmp clears those settings so other test
 * classes start without them. build loads the service, deployment and system definitions, adjusts
 * them for one environment, opens the project through a file repository connection and runs the
 * builder. The builder is kept in a field, so its endpoint descriptors can be read afterwards, and
 * the last test serves the resulting war from an embedded Jetty.
 */
package com.quarilix.server.deploygen.builders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdRuleServiceDefinition;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.environments.NdDeploymentEnvironmentMgr;
import com.quarilix.server.deploygen.persistence.NdConfigDefinitionLoader;
import com.quarilix.server.qdeployer.filegen.NdQDeployerTemplateLoader;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;
import java.util.zip.ZipFile;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The RMA web service deployments of the sample project, built as .war archives in a DMP component. */
class NdRmaServiceDeploymentBuilderTest {

    /**
     * JUnit gives each test a fresh directory, so the data, repository, customer and target
     * folders of one test never hold another test's output.
     */
    @TempDir
    Path tmp;

    /**
     * Assigned by build; in a test that builds twice, it holds the builder of the latest build.
     */
    NdRmaServiceDeploymentBuilder builder;

    @BeforeEach
    void dmpComponent() throws Exception {
        // the component's data folder, as DMP provides it
        Files.createDirectories(tmp.resolve("data/DMP-INF/deployments"));
        System.setProperty("DMP_ENV", "design");
        // Every expected output path below lies under this data folder: the war and xml in
        // DMP-INF/deployments, and the cached server file in DMP-INF/projectCache.
        System.setProperty("DMP_DATA_DIR", tmp.resolve("data").toString());
        // getFile yields a file system path only when the templates sit in a directory on the
        // classpath; inside a jar, the parent walk below would not reach a real folder.
        String ref = NdQDeployerTemplateLoader.class.getResource("/templates/qdeployer/PrefixDManager.java").getFile();
        // Three steps up from the template file: qdeployer, then templates, then the folder that
        // holds templates. That last folder becomes the external resource directory.
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(new String[] {new File(ref).getParentFile().getParentFile().getParent()});
        // a repository holding the sample project, with the guid the repository gives it
        Path repository = Files.createDirectories(tmp.resolve("repository"));
        // Copying keeps the repository folder private to this test's temporary directory, so
        // examples/project itself is not used as the repository here.
        for (String file : new String[] {"Pricing.rules", "Pricing.PricingService.rsd", "Pricing.rules.innovator_attbs"}) {
            Files.copy(Path.of("examples/project", file), repository.resolve(file));
        }
    }

    @AfterEach
    void leaveDmp() {
        System.clearProperty("DMP_ENV");
        System.clearProperty("DMP_DATA_DIR");
        // Resetting the loader's static directory list matters because it outlives this test
        // instance.
        NdQDeployerTemplateLoader.setTemplateExternalResourceDirs(null);
    }

    /**
     * Returns the files reported by generateDeployment. The tests expect the war then the xml for
     * a web service environment, and the jar first for the function environment.
     */
    private File[] build(String environment) throws Exception {
        NdDeploymentEnvironmentMgr mgr = new NdDeploymentEnvironmentMgr();
        NdConfigDefinitionLoader loader = new NdConfigDefinitionLoader(mgr);
        // loadConfigDefinition returns one common type for every kind of file, so each result is
        // cast to what that file holds. The service comes from the copied repository, the other
        // two from examples/deploygen.
        NdRuleServiceDefinition service = (NdRuleServiceDefinition) loader.loadConfigDefinition(
                Files.readString(tmp.resolve("repository/Pricing.PricingService.rsd")));
        NdDeploymentDefinition deployment = (NdDeploymentDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/deploygen/PricingDeployment.xml")));
        NdSystemDefinition system = (NdSystemDefinition) loader.loadConfigDefinition(
                Files.readString(Path.of("examples/deploygen/PricingSystem.xml")));
        // The same environment name is set on the deployment and on the system definition, and it
        // is the only input that differs between builds.
        deployment.setDeploymentEnvironment(environment);
        deployment.setRuleServerName(service.getRuleServiceName());
        // a function deployment compiles <rule service>.java and moves the .server file: plain class names, absolute paths
        deployment.getCodeGenerationOptions().setClassNamePrefix("");
        deployment.setUsingAbsolutePath(Boolean.TRUE);
        system.setDeploymentEnvironment(environment);
        system.setVendor("Tomcat");
        // Each environment gets its own target folder, so the two builds in
        // buildsTheWebServiceArchives do not share one.
        system.setTargetDirectory(tmp.resolve("target-" + environment).toString());

        NdFileRepositoryConnection connection = new NdFileRepositoryConnection();
        connection.setRepositoryFolder(tmp.resolve("repository").toString());
        NdRomConnectionManager manager = NdRomFactory.newRepositoryConnectionManager(connection);
        manager.connect();
        NdRomConnectionContext context = manager.getConnectionContext();
        // The project is looked up by the one-segment location Pricing, the name of the
        // Pricing.rules file in the repository.
        NdPromRulesProject project = (NdPromRulesProject) context.getProjectFactory().createProject(
                (NdRomProject) context.getRoot().lookupEntry(new NdLocation(new String[] {"Pricing"})));
        NdPromProjectUtil.installExtensibleClassLoadingContext(project, new NdDefaultClassLoadingContext(getClass().getClassLoader()));

        builder = new NdRmaServiceDeploymentBuilder();
        builder.configure(project, service, deployment, system, true, false, false, new Properties(), "Pricing");
        // The first folder is where a function jar lands (customer/Pricing.jar); web service
        // archives go under the data folder instead.
        return builder.generateDeployment(Files.createDirectories(tmp.resolve("customer")).toString(),
                tmp.resolve("data").toString(), "Pricing");
    }

    @Test
    void buildsTheWebServiceArchives() throws Exception {
        // a function deployment recorded for the entry point subtotal: its SOAP endpoint carries the function id
        Path fn = Files.createDirectories(tmp.resolve("data/DMP-INF/fndeployments/4f1c2a9e-0b7d-4a3e-9c55-1d2e3f405162"));
        // The folder name is the same id that appears under projectCache below. The record names
        // the entry point through its file name, subtotal.adb, and carries the functionId fn-42.
        Files.writeString(fn.resolve("subtotal.adb"), "{\"functionId\":\"fn-42\"}");
        File[] files = build("RMA_webservice");
        ObjectMapper json = new ObjectMapper();
        // valueToTree turns a descriptor into a JSON tree so its functionId is read by property
        // name. Descriptor 0 gets fn-42 from the record; descriptor 1 has no record, so its
        // functionId is JSON null.
        assertEquals("fn-42", json.valueToTree(builder.getEndpointDescriptors().get(0)).get("functionId").textValue());
        assertTrue(json.valueToTree(builder.getEndpointDescriptors().get(1)).get("functionId").isNull());
        assertEquals(tmp.resolve("data/DMP-INF/deployments/Pricing.war").toFile(), files[0]);
        assertEquals(tmp.resolve("data/DMP-INF/deployments/Pricing.xml").toFile(), files[1]);
        String classes = "WEB-INF/classes/com/quarilix/server/deploy/webservice/rma/";
        try (ZipFile war = new ZipFile(files[0])) {
            for (String entry : new String[] {"WEB-INF/web.xml", "WEB-INF/sun-jaxws.xml", "WEB-INF/wsdl/PricingService.wsdl",
                    classes + "ndconfig.server", classes + "ndconfig_nodm.server"}) {
                assertNotNull(war.getEntry(entry), entry);
            }
        }
        // Besides the archive, the build leaves ndconfig_nodm.server in a project cache folder
        // keyed by the same id as the function record.
        assertTrue(tmp.resolve("data/DMP-INF/projectCache/4f1c2a9e-0b7d-4a3e-9c55-1d2e3f405162/ndconfig_nodm.server").toFile().isFile());

        // the POJO variant also compiles its generated SOAP and REST classes into the archive
        try (ZipFile war = new ZipFile(build("RMA_POJO_webservice")[0])) {
            for (String name : new String[] {"PricingService", "RmaDynamicRest", "RmaDynamicRestApp", "RmaDynamicRequestInput", "RmaDynamicRestProvider"}) {
                assertNotNull(war.getEntry(classes + name + ".class"), name);
            }
        }
    }

    @Test
    void buildsTheFunctionJar() throws Exception {
        // No function record is written in this test.
        File[] files = build("RMA_POJO_function");
        assertEquals(tmp.resolve("customer/Pricing.jar").toFile(), files[0]);
        try (ZipFile jar = new ZipFile(files[0])) {
            // Function artifacts sit in a dmp/functions/artifact package rather than the
            // webservice/rma package of the war.
            for (String name : new String[] {"PricingService.class", "PricingService_ser.server", "PricingService_service_0.adb"}) {
                assertNotNull(jar.getEntry("com/quarilix/server/deploy/dmp/functions/artifact/" + name), name);
            }
        }
    }

    /** The war in a servlet container, with the product's classes in the web application as WEB-INF/lib would hold them. */
    @Test
    void theDeployedWarServesItsWsdlAndRefusesTheLicence() throws Exception {
        // The war is served under the context path /pricing, and target/classes is added to its
        // class path.
        WebAppContext webapp = new WebAppContext(build("RMA_webservice")[0].getPath(), "/pricing");
        webapp.setExtraClasspath("target/classes");
        Server server = new Server();
        ServerConnector connector = new ServerConnector(server);
        // No port is set, so Jetty binds a free one; getLocalPort gives the real port once start
        // has run.
        connector.setHost("localhost");
        server.addConnector(connector);
        server.setHandler(webapp);
        server.start();
        try {
            String url = "http://localhost:" + connector.getLocalPort() + "/pricing/RmaDynamicWebService";
            HttpClient http = HttpClient.newHttpClient();
            String wsdl = http.send(HttpRequest.newBuilder(URI.create(url + "?wsdl")).build(), HttpResponse.BodyHandlers.ofString()).body();
            // Both entry points of the sample service must show up as WSDL operations.
            assertTrue(wsdl.contains("<operation name=\"subtotal\">") && wsdl.contains("<operation name=\"isBulk\">"), wsdl);
            // A SOAP 1.1 envelope sent as text/xml calls subtotal with quantity 3 and unitPrice
            // 2.5.
            HttpResponse<String> soap = http.send(HttpRequest.newBuilder(URI.create(url)).header("Content-Type", "text/xml")
                    .POST(HttpRequest.BodyPublishers.ofString("<S:Envelope xmlns:S='http://schemas.xmlsoap.org/soap/envelope/'><S:Body>"
                            + "<p:subtotal xmlns:p='urn:pricing'><quantity>3</quantity><unitPrice>2.5</unitPrice></p:subtotal></S:Body></S:Envelope>"))
                    .build(), HttpResponse.BodyHandlers.ofString());
            // A SOAP fault comes back with status 500. The fault string naming PricingService and
            // carrying the licence refusal shows that the request reached the deployed service.
            assertEquals(500, soap.statusCode());
            assertTrue(soap.body().matches("(?s).*<faultstring>server PricingService on host .*Licence refused.*</faultstring>.*"), soap.body());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop();
        }
    }
}
